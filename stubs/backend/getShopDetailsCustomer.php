<?php
require 'common.php';

$slots = [];
foreach (freeSlots(shopById($in['shopId']), requestDate()) as $start) $slots[] = ['start' => $start];
answer([['slots' => $slots]]);
