#!/usr/bin/env bash
# Installs PostgreSQL from Debian's packages if it is missing, starts it on localhost, creates the
# database and its user from src/main/resources/database.properties and loads the schema.
# Run as root; it can run again without failing.
set -euo pipefail
cd "$(dirname "$0")/.."

props=src/main/resources/database.properties
prop() { sed -n "s/^$1=//p" "$props"; }
url=$(prop jdbc.url)
db=${url##*/}
user=$(prop jdbc.user)
password=$(prop jdbc.password)

if ! command -v pg_lsclusters >/dev/null || [ -z "$(pg_lsclusters -h)" ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi
read -r version cluster _ < <(pg_lsclusters -h | head -n 1)
pg_ctlcluster "$version" "$cluster" start >/dev/null 2>&1 || pg_lsclusters -h | grep -q online

as_postgres() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -qAt "$@"; }
if [ -z "$(as_postgres -c "SELECT 1 FROM pg_roles WHERE rolname = '$user'")" ]; then
    as_postgres -c "CREATE ROLE \"$user\" LOGIN PASSWORD '$password'"
fi
if [ -z "$(as_postgres -c "SELECT 1 FROM pg_database WHERE datname = '$db'")" ]; then
    as_postgres -c "CREATE DATABASE \"$db\" OWNER \"$user\""
fi
PGPASSWORD=$password PGOPTIONS="-c client_min_messages=warning" psql -h localhost -U "$user" -d "$db" -v ON_ERROR_STOP=1 -q -f src/main/resources/schema.sql
echo "PostgreSQL is running; database $db is ready for user $user."
