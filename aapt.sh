# Unpacks the AARs into target/classes and makes R and target/app.ap_ with Debian's aapt.
set -e; T=$PWD/target; rm -rf $T/aar $T/gen; mkdir -p $T/classes $T/gen $T/aar
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' $1/AndroidManifest.xml; }
S=(); P=$(pkg src/main)
for a in "$@"; do
  d=$T/aar/$(basename $a .aar); unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d $T/classes; done
  [ ! -d $d/res ] || S+=(-S $d/res)
  [ ! -s $d/R.txt ] || P=$P:$(pkg $d)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/gen --extra-packages $P -F $T/app.ap_
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
