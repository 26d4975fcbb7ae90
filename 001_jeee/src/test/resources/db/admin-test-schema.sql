CREATE TABLE IF NOT EXISTS `test_account` (
  `id` varchar(32) NOT NULL,
  `name` varchar(255) DEFAULT NULL,
  `user_id` varchar(32) DEFAULT NULL,
  `balance` decimal(18,2) DEFAULT NULL,
  `frozen` decimal(18,2) DEFAULT NULL,
  `times` int DEFAULT NULL,
  `create_by` varchar(64) DEFAULT NULL,
  `update_by` varchar(64) DEFAULT NULL,
  `create_date` datetime DEFAULT NULL,
  `update_date` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
);
