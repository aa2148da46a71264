#!/usr/bin/env bash
# Starts SmartThings LogTool after the build (xvfb-run -a mvn -B verify): Equinox with the bundles
# gathered in target/plugins, the wrapped bundles of runtime/ and the com.sec.aronia bundle, opening
# the window of the product com.sec.aronia.product. Arguments are handed on to Equinox.
set -e
root=$(cd "$(dirname "$0")" && pwd)
cd "$root"
bundle=target/com.sec.aronia-1.0.0.jar
[ -f "$bundle" ] || { echo "Build first: xvfb-run -a mvn -B verify" >&2; exit 1; }
mvn -B -q -f runtime/pom.xml package

app=target/app
rm -rf "$app"
mkdir -p "$app/plugins" "$app/configuration"
cp target/plugins/*.jar runtime/*/target/*.jar "$bundle" "$app/plugins/"

bundles=""
for jar in "$app"/plugins/*.jar; do
	name=$(basename "$jar")
	case "$name" in
		org.eclipse.osgi-[0-9]*) continue ;;
		org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*|org.apache.aries.spifly.*) start="@2:start" ;;
		org.eclipse.core.runtime-*|eclipse-collections*|com.sec.aronia-*) start="@start" ;;
		*) start="" ;;
	esac
	bundles="$bundles${bundles:+,}reference:file:$name$start"
done
cat > "$app/configuration/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
osgi.clean=true
org.osgi.framework.bootdelegation=org.xml.*,javax.xml.*,org.w3c.*
eclipse.product=com.sec.aronia.product
org.apache.aries.spifly.auto.consumers=org.eclipse.collections.api
org.apache.aries.spifly.auto.providers=org.eclipse.collections.impl
INI

# LogFolderManager reads the logs under LOCALAPPDATA
export LOCALAPPDATA="${LOCALAPPDATA:-$root/target/localappdata}"
# WinAppDriverRunner starts ./winappdriver/WinAppDriver.exe from the working directory
cd "$root/stubs"
exec java -jar "$root/$app/plugins/org.eclipse.osgi-3.18.200.jar" -configuration "$root/$app/configuration" \
	-data "$HOME/.aronia" -clearPersistedState -consoleLog "$@"
