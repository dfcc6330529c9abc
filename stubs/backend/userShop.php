<?php
require 'common.php';

// One shop per owner; its number is the owner's user name, a phone number.
$user = $in['user'];
if (!isset($db['shops'][$user])) $db['shops'][$user] = ['shopId' => ++$db['lastId']];
unset($in['user']);
$db['shops'][$user] = array_merge($db['shops'][$user], $in, ['shopNumber' => $user]);
save();
answer([['result' => '0']]);
