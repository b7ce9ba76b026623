#!/bin/bash
# Maven resolves no AAR: fetch each alone, unpack its classes, link all res/ with aapt.
set -e
mkdir -p target/{aar,classes,gen}; cd target
for a in androidx.activity:activity{,-compose}:1.9.3 androidx.compose.material3:material3-android:1.3.1 \
 androidx.compose.{runtime:runtime{,-saveable},ui:ui{,-geometry,-graphics,-text,-unit,-util},foundation:foundation{,-layout},animation:animation{,-core},material:material-ripple}-android:1.7.6 \
 androidx.lifecycle:lifecycle-{runtime,runtime-compose,viewmodel}-android:2.8.7 androidx.lifecycle:lifecycle-viewmodel-savedstate:2.8.7 \
 androidx.{core:core:1.13.1,savedstate:savedstate:1.2.1,emoji2:emoji2:1.3.0,customview:customview-poolingcontainer:1.0.0,tracing:tracing:1.2.0,arch.core:core-runtime:2.2.0,test:monitor:1.7.2}; do
  d=aar/$(cut -d: -f2,3 <<< $a | tr : -)
  [ -d $d ] && continue
  mvn -q dependency:copy -Dartifact=$a:aar -DoutputDirectory=aar
  unzip -q $d.aar -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d classes
  # This aapt predates <id name=".."/> and android:lStar.
  [ ! -d $d/res ] || find $d/res -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item name="\1" type="id"/>#g;/android:lStar/d' {} +
done
for m in aar/*/AndroidManifest.xml; do [ ! -d ${m%/*}/res ] || S="$S -S ${m%/*}/res" P="$P:$(sed -nE 's/.*package="([^"]*)".*/\1/p' $m)"; done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk -M ../src/main/AndroidManifest.xml \
 -S ../src/main/res $S --extra-packages ${P#:} -F resources.ap_ -J gen
rm gen/ru/daldenia/app/R.java
javac -nowarn -d classes $(find gen -name R.java)
