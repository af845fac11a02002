#!/usr/bin/env bash
# Gives the tests and the example their database: MariaDB on this machine, database and user `security`.
set -e
command -v mariadbd >/dev/null || { apt-get update; DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server; }
if ! mariadb -e 'select 1' >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    mariadbd --user=mysql >/tmp/mariadbd.log 2>&1 &
    for i in $(seq 60); do mariadb -e 'select 1' >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS security; CREATE USER IF NOT EXISTS 'security'@'localhost' IDENTIFIED BY 'security'; GRANT ALL ON security.* TO 'security'@'localhost';"
