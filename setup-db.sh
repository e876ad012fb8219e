#!/usr/bin/env bash
# Installs and starts MariaDB where needed, then creates the database and user that
# ditdos.properties names and loads the schema. Run as root; running it again does no harm.
set -euo pipefail
cd "$(dirname "$0")"
setting() { sed -n "s/^$1=//p" ditdos.properties; }
DATABASE=$(setting Database) USERNAME=$(setting UserName) PASSWORD=$(setting Password)

command -v mariadbd >/dev/null || { apt-get update -q && apt-get install -y -q mariadb-server; }
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
mariadb <<SQL
CREATE DATABASE IF NOT EXISTS \`$DATABASE\`;
CREATE USER IF NOT EXISTS '$USERNAME'@'localhost' IDENTIFIED BY '$PASSWORD';
GRANT ALL ON \`$DATABASE\`.* TO '$USERNAME'@'localhost';
SQL
mariadb "$DATABASE" < src/main/sql/ditdos.sql
