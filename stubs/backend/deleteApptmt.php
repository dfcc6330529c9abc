<?php
require 'common.php';

$id = $in['apptmtId'];
$deleted = isset($db['bookings'][$id]) && $db['bookings'][$id]['user'] === $in['user'];
if ($deleted) {
    unset($db['bookings'][$id]);
    save();
}
answer([['result' => $deleted ? '0' : '1']]);
