#!/bin/sh
# Launcher script: execs the first Java VM, of $JAVA_HOME/bin/java and java on the PATH, that runs
# Verify from the Verify.jar beside this script, with this script's arguments.
dir=`dirname "$0"`
for vm in "${JAVA_HOME:+$JAVA_HOME/bin/java}" java; do
    if [ -n "$vm" ] && "$vm" -cp "$dir/Verify.jar" Verify >/dev/null 2>&1; then
        exec "$vm" "$@"
    fi
done
echo "$0: no working Java VM found in \$JAVA_HOME or on the PATH" >&2
exit 1
