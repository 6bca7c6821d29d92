#!/bin/sh
# Builds target/example-installer.jar from example/manifest.xml; run it after 'mvn -B package'.
set -e
cd "$(dirname "$0")/.."
stage=target/example-staging
list=target/example-copy-list.xml
rm -rf "$stage"

# The copy list of the manifest, with ${configDir} = example and ${resourceDir} = the staging folder
java -jar target/installer.jar example/manifest.xml >"$list"
sed -n -e 's|\${configDir}|example|' -e "s|\${resourceDir}|$stage|" \
	-e 's|.*file="\([^"]*\)" tofile="\([^"]*\)".*|\1	\2|p' "$list" |
while IFS='	' read -r from to; do
	mkdir -p "$(dirname "$to")"
	cp "$from" "$to"
done

# The installer's classes and manifest, with the staged files added
cp target/installer.jar target/example-installer.jar
jar uf target/example-installer.jar -C "$stage" .
echo "Built target/example-installer.jar"
