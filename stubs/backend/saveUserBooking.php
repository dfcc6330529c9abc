<?php
require 'common.php';

// Books a free slot with the next token number of that shop and day.
$shop = shopById($in['shopId']);
$date = requestDate();
if (!in_array($in['slotTime'], freeSlots($shop, $date))) {
    answer(['result' => 'taken']);
    return;
}
$token = 0;
foreach ($db['bookings'] as $b) {
    if ($b['shopId'] == $shop['shopId'] && $b['slotDate'] == $date) $token = max($token, $b['tokenNumber']);
}
$id = ++$db['lastId'];
$db['bookings'][$id] = ['apptmtId' => $id, 'user' => $in['user'], 'shopId' => $shop['shopId'],
                        'slotDate' => $date, 'slotTime' => $in['slotTime'], 'tokenNumber' => $token + 1];
save();
answer(['result' => 'ok']);
