#!/bin/bash
# Unpacks the support-library AARs into the class path and builds R and the resource package
# with Debian's aapt. Usage: resources.sh TARGET_DIR
set -e
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/android" "$target/aar-res"
stamp=$target/android/unpacked
list=()
for aar in "$aars"/compile/*.aar "$aars"/jetified/*.aar "$aars"/test/*.aar; do
	[ -f "$aar" ] || continue
	name=$(basename "$aar" .aar)
	case "$aar" in
	*/compile/androidx.*|*/compile/com.google.android.gms.*) continue ;;
	*/test/*) classes=$target/test-classes ;;
	*) classes=$target/classes ;;
	esac
	dir=$target/aar-res/$name
	if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
		rm -rf "$dir"; mkdir -p "$dir"
		unzip -qo "$aar" -d "$dir"
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			# unzip exits 11 when the jar has no META-INF to leave out
			[ ! -f "$jar" ] || unzip -qo "$jar" -d "$classes" -x 'META-INF/*' || [ $? = 11 ]
		done
	fi
	case "$aar" in */test/*) continue ;; esac
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then list+=("$dir"); fi
done
args=()
packages=()
for dir in "${list[@]}"; do
	args+=(-S "$dir/res")
	pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
	packages+=("$pkg")
done
extra=$(printf '%s\n' "${packages[@]}" | grep -E '^android\.support\.(compat|coordinatorlayout|design|mediacompat|transition|v7\.appcompat|v7\.cardview|v7\.mediarouter|v7\.recyclerview)$|^com\.mobeta|^com\.google\.android\.gms' | sort -u | paste -sd: -)
res=()
[ -d "$base/src/main/res" ] && res=(-S "$base/src/main/res")
# the resources of the stand-ins for the login/UI and passcode libraries, merged as a library's are
if [ -d "$base/stubs/res" ]; then
	res+=(-S "$base/stubs/res")
	extra=$extra:com.asustor.ui:org.wordpress.passcodelock
fi
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
	-M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${args[@]}" "${assets[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J "$target/generated-sources/r" -F "$target/android/resources.ap_" \
	${extra:+--extra-packages "$extra"}
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/android/resources.ap_
android_custom_package=as.arc.aivideos
PROPS
