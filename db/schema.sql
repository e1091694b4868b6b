-- Tables of the application, for db.CreateUpdateDB; running it again leaves them as they are.

CREATE TABLE IF NOT EXISTS auth_user (
	id BIGINT NOT NULL PRIMARY KEY,
	username VARCHAR(255) NOT NULL,
	password VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS configuration (
	name VARCHAR(255) NOT NULL PRIMARY KEY,
	prop_value VARCHAR(1024)
);
