#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar, puts their classes in target/classes, and links
# the app's, Capacitor's and every AAR's resources into target/resources.ap_ with Debian's aapt,
# writing the R classes of Capacitor and of each AAR. The app's own R is the committed R.java.
set -e
cap=node_modules/@capacitor/android/capacitor/src/main
r=target/generated-sources/r
rm -rf "$r" target/aar/*/
mkdir -p "$r" target/classes
res="-S src/main/res -S $cap/res"
packages=com.getcapacitor.android
for aar in target/aar/*.aar; do
    dir=${aar%.aar}
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d target/classes; fi
    if [ -d "$dir/res" ]; then
        # This aapt reads <id name="x"/> only in the form <item type="id" name="x"/>.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"/<item type="id" name="\1"/g' {} +
        res="$res -S $dir/res"
    fi
    packages="$packages:$(sed -n 's/.* package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk $res -A "$cap/assets" \
    -F target/resources.ap_ -J "$r" --extra-packages "$packages"
rm "$r/sybevex/ir/woocommerce/R.java"
