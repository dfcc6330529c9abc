<?php
require 'common.php';

answer(isset($db['shops'][$in['user']]) ? [$db['shops'][$in['user']]] : []);
