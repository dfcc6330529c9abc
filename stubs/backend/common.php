<?php
// Stand-in for the app's backend (its pages are not in the project): one page per endpoint of
// shared/JOBS.md, doing the work on users, shops and bookings kept in one JSON file, the file
// named by BACKEND_STATE. Each page reads the JSON body and answers {"result": ...}.

$in = json_decode(file_get_contents('php://input'), true) ?: [];
$stateFile = getenv('BACKEND_STATE') ?: sys_get_temp_dir() . '/velvoro-backend.json';
$db = is_file($stateFile) ? json_decode(file_get_contents($stateFile), true)
                          : ['users' => [], 'shops' => [], 'bookings' => [], 'lastId' => 0];

function save() {
    global $db, $stateFile;
    file_put_contents($stateFile, json_encode($db), LOCK_EX);
}

function answer($result) {
    header('Content-Type: application/json');
    echo json_encode(['result' => $result]);
}

function shopById($id) {
    global $db;
    foreach ($db['shops'] as $shop) {
        if ($shop['shopId'] == $id) return $shop;
    }
    return null;
}

// The day the request names; sMonth and sDate come as numbers or as zero-padded strings.
function requestDate() {
    global $in;
    return sprintf('%04d-%02d-%02d', $in['sYear'], $in['sMonth'], $in['sDate']);
}

function minutes($hr, $min) {
    return 60 * intval($hr) + intval($min);
}

// The shop's free slots on that day: from opening to closing in steps of 60 / customers per hour
// minutes, none in the break, none on a day it does not work, none booked already.
function freeSlots($shop, $date) {
    global $db;
    if (!$shop || empty($shop[date('l', strtotime($date))])) return [];
    $step = max(1, intdiv(60, max(1, intval($shop['shopCustPerHr']))));
    $breakStart = minutes($shop['breakStartTimeHr'], $shop['breakStartTimeMin']);
    $breakEnd = minutes($shop['breakEndTimeHr'], $shop['breakEndTimeMin']);
    $booked = [];
    foreach ($db['bookings'] as $b) {
        if ($b['shopId'] == $shop['shopId'] && $b['slotDate'] == $date) $booked[] = $b['slotTime'];
    }
    $slots = [];
    $close = minutes($shop['endTimeHr'], $shop['endTimeMin']);
    for ($t = minutes($shop['startTimeHr'], $shop['startTimeMin']); $t < $close; $t += $step) {
        $start = sprintf('%02d:%02d', intdiv($t, 60), $t % 60);
        if (($t < $breakStart || $t >= $breakEnd) && !in_array($start, $booked)) $slots[] = $start;
    }
    return $slots;
}
