#!/bin/sh
# Generates the Haxe runtime (haxe.lang, haxe.root, haxe.io, ...) that the sources call into
# target/haxe/src, with the Java target of Debian's haxe package. Run from the project's root
# with JAVA_HOME set to the JDK.
set -e
[ -d target/haxe/src ] && exit 0
mkdir -p target/haxe/hxjava/lib target/haxe/repo/hxjava
# The Java target reads the JDK's classes from a library named hxjava: a jar of them takes its place.
"$JAVA_HOME/bin/jimage" extract --dir target/haxe/jdk --include 'regex:/java.base/.*' "$JAVA_HOME/lib/modules"
"$JAVA_HOME/bin/jar" cf target/haxe/hxjava/lib/hxjava-std.jar -C target/haxe/jdk/java.base .
echo '{"name": "hxjava", "version": "4.2.0"}' > target/haxe/hxjava/haxelib.json
echo "$(pwd)/target/haxe/hxjava" > target/haxe/repo/hxjava/.dev
HAXELIB_PATH=target/haxe/repo haxe haxe/runtime.hxml
