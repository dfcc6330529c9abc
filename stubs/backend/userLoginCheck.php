<?php
require 'common.php';

if (!isset($db['users'][$in['user']]) || $db['users'][$in['user']] !== $in['userPass']) {
    http_response_code(401);
    return;
}
answer([['result' => '0']]);
