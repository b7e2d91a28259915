CREATE DATABASE IF NOT EXISTS logoDetection;
USE logoDetection;

CREATE TABLE IF NOT EXISTS logo (
	id INT AUTO_INCREMENT PRIMARY KEY,
	url VARCHAR(2048) NOT NULL
);

CREATE TABLE IF NOT EXISTS video (
	id INT AUTO_INCREMENT PRIMARY KEY,
	url VARCHAR(2048) NOT NULL
);

-- idProcessNum is the process id under the name logoDetectionSimple reads, so it finds and
-- completes (idProcessStatus) the process that logoDetection created for the pair.
CREATE TABLE IF NOT EXISTS process (
	id INT AUTO_INCREMENT PRIMARY KEY,
	id_logo INT,
	id_video INT,
	status INT,
	idProcessStatus INT,
	idProcessNum INT AS (id) VIRTUAL
);
