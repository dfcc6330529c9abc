<?php
require 'common.php';

// The shops within RADIUS_KM of userLat/userLong, nearest first.
const RADIUS_KM = 25;
$near = [];
foreach ($db['shops'] as $shop) {
    $dLat = deg2rad($shop['shopLat'] - $in['userLat']);
    $dLong = deg2rad($shop['shopLong'] - $in['userLong']);
    $a = sin($dLat / 2) ** 2 + cos(deg2rad($in['userLat'])) * cos(deg2rad($shop['shopLat'])) * sin($dLong / 2) ** 2;
    $km = 6371 * 2 * asin(min(1, sqrt($a)));
    if ($km <= RADIUS_KM) {
        $near[] = [$km, ['shopId' => $shop['shopId'], 'shopType' => $shop['shopType'], 'shopName' => $shop['shopName'],
                         'shopNumber' => $shop['shopNumber'], 'shopLat' => $shop['shopLat'], 'shopLong' => $shop['shopLong']]];
    }
}
usort($near, function ($x, $y) { return $x[0] <=> $y[0]; });
answer(array_column($near, 1));
