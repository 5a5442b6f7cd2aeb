-- A small table for the database helpers and for "MVDServer -helper" (helper.xml runs this
-- script on each connection, so it may run more than once).
CREATE TABLE IF NOT EXISTS people (
    id INT PRIMARY KEY,
    name VARCHAR(64) NOT NULL,
    mail VARCHAR(128),
    age INT
);
MERGE INTO people KEY (id) VALUES (1, 'Ada', 'ada@example.com', 36), (2, 'Bob', NULL, 41);
