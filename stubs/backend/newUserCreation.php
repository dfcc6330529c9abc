<?php
require 'common.php';

if (isset($db['users'][$in['user']])) {
    answer([['result' => '1']]);
    return;
}
$db['users'][$in['user']] = $in['userPass'];
save();
answer([['result' => '0']]);
