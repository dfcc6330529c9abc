<?php
require 'common.php';

$bookings = [];
foreach ($db['bookings'] as $b) {
    if ($b['user'] !== $in['user']) continue;
    $shop = shopById($b['shopId']);
    $bookings[] = ['apptmtId' => $b['apptmtId'], 'shopType' => $shop['shopType'], 'shopName' => $shop['shopName'],
                   'userPhone' => $shop['shopNumber'], 'slotTime' => $b['slotTime'], 'slotDate' => $b['slotDate'],
                   'tokenNumber' => $b['tokenNumber'], 'shopLat' => $shop['shopLat'], 'shopLong' => $shop['shopLong']];
}
answer($bookings);
