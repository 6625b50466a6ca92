#!/usr/bin/env bash
# Builds and tests the project: ./build.sh [mvn args] (default: test); ./build.sh start runs the example.
# Prepares what Maven cannot: aapt and framework-res.apk (Debian), React Native's classes (npm package),
# the classes and res of the AARs; gcc builds the native stand-ins from the pom.
set -euo pipefail
cd "$(dirname "$0")"
RN=0.70.9
mkdir -p lib .deps

# 0) aapt + framework-res.apk for R.java / resources.ap_ (Debian packages; root on these machines)
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || ! command -v unzip >/dev/null; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi

# 1) react-native: not on Maven Central; its npm package carries the AAR
if [ ! -s "lib/react-native-$RN.jar" ]; then
  [ -s ".deps/react-native-$RN.tgz" ] || (cd .deps && npm pack --silent "react-native@$RN" >/dev/null)
  tar -xzOf ".deps/react-native-$RN.tgz" \
      "package/android/com/facebook/react/react-native/$RN/react-native-$RN-release.aar" > .deps/react-native.aar
  unzip -p .deps/react-native.aar classes.jar > "lib/react-native-$RN.jar.tmp"
  mv "lib/react-native-$RN.jar.tmp" "lib/react-native-$RN.jar"
fi

# 2) every AAR in the pom's dependency tree -> one jar of their classes, and their res folders for aapt
if [ ! -s lib/aar-classes.jar ] || [ pom.xml -nt lib/aar-classes.jar ]; then
  rm -rf .deps/aar .deps/aar-classes lib/res
  mvn -B -q -Daar.fetch dependency:copy-dependencies -DincludeTypes=aar -DoutputDirectory=.deps/aar
  mkdir -p .deps/aar-classes lib/res
  : > lib/aapt-res-args; pkgs=()
  for a in .deps/aar/*.aar; do
    n=$(basename "$a" .aar)
    unzip -q -o "$a" classes.jar -d .deps/aar-x && unzip -q -o .deps/aar-x/classes.jar -d .deps/aar-classes
    rm -rf .deps/aar-x
    if unzip -l "$a" 'res/*' >/dev/null 2>&1; then
      unzip -q -o "$a" 'res/*' AndroidManifest.xml -d "lib/res/$n"
      # aapt 1 wants <item type="id"> for <id>; framework-res here is API 29, so android:lStar goes
      find "lib/res/$n/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' {} +
      echo -n " -S lib/res/$n/res" >> lib/aapt-res-args
      pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "lib/res/$n/AndroidManifest.xml" | head -1)")
    fi
  done
  (IFS=:; echo -n "${pkgs[*]}") > lib/aapt-packages
  rm -f .deps/aar-classes/META-INF/MANIFEST.MF
  (cd .deps/aar-classes && jar --create --file ../../lib/aar-classes.jar.tmp .)
  mv lib/aar-classes.jar.tmp lib/aar-classes.jar
fi

if [ "${1:-}" = start ]; then
  shift
  exec mvn -B -q test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false "$@"
fi
exec mvn -B "${@:-test}"
