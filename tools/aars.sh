#!/bin/sh
# Build step run by the pom: unpacks each AAR into target/aar/NAME with its classes in target/classes,
# then makes R (com.norravex.sh, com.dallerio.android and each AAR's package) and target/resources.ap_ with aapt.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/classes $T/generated-sources/r
S=""
P="com.dallerio.android"
for f in $T/aar-files/*.aar; do
	d=$T/aar/$(basename "$f" .aar)
	rm -rf "$d"
	mkdir -p "$d"
	unzip -qo "$f" -d "$d"
	if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'; fi
	if [ -d "$d/res" ]; then S="$S -S $d/res"; fi
	P="$P:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S \
	--extra-packages $P -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
