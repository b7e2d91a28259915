#!/usr/bin/env bash
# Installs and starts the MariaDB server and loads the logoDetection database that both programs use.
set -e
cd "$(dirname "$0")"
if ! command -v mariadbd >/dev/null; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
for i in $(seq 60); do
	mariadb-admin ping >/dev/null 2>&1 && break
	sleep 1
done
# the password written in the programs, over TCP; root keeps its socket login
mariadb -e "ALTER USER root@localhost IDENTIFIED VIA mysql_native_password USING PASSWORD('<db-password>') OR unix_socket"
mariadb < src/main/resources/schema.sql
