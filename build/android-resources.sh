#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar onto the class paths, then makes R (for
# com.bellefen, com.custom and each AAR package) and the resources APK with Debian's aapt, and
# writes the test_config.properties through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
res=()
packages=com.custom
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
for aar in $(find "$T/aar" -name '*.aar' | sort); do
	dir=${aar%.aar}
	relative=${aar#$T/aar/*/}
	case $aar in
		$T/aar/test/*) [ -f "$T/aar/main/$relative" ] && continue; classes=$T/test-classes ;;
		*) classes=$T/classes ;;
	esac
	rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
	for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
		# unzip exits 11 for a jar that holds only META-INF
		[ -f "$jar" ] && { unzip -qo "$jar" -x 'META-INF/*' -d "$classes" 2>/dev/null || [ $? -eq 11 ]; }
	done
	if [ "$classes" = "$T/classes" ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
		res+=(-S "$dir/res")
		packages+=:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
	fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
	--extra-packages "$packages" -J "$T/generated-sources/r" -F "$T/resources.ap_"
# The first commit holds its own Manifest.java.
rm -f "$T/generated-sources/r/com/bellefen/Manifest.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.bellefen
PROPS
