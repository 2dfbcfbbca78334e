#!/bin/sh
# Cleanup executable: gulf.sh -F <list> [-R <dirs>] [-d]
# Waits until the JVM that started it has exited, removes each directory listed in <dirs>
# recursively, then each entry listed in <list> (a file with rm -f, an empty folder with rmdir).
# It prints only with -d, to a log file: the JVM's pipes close when the JVM exits.
files= dirs= debug=
while [ $# -gt 0 ]; do
    case "$1" in
        -F) files=$2; shift ;;
        -R) dirs=$2; shift ;;
        -d) debug=1 ;;
    esac
    shift
done
if [ -n "$debug" ]; then
    exec </dev/null >>"${TMPDIR:-/tmp}/gulf.log" 2>&1
else
    exec </dev/null >/dev/null 2>&1
fi

jvm=$PPID
while kill -0 "$jvm" 2>/dev/null; do
    sleep 1
done
echo "gulf.sh: JVM $jvm has exited"

if [ -n "$dirs" ] && [ -f "$dirs" ]; then
    while IFS= read -r d; do
        [ -n "$d" ] && echo "removing directory $d" && rm -rf -- "$d"
    done <"$dirs"
fi
if [ -n "$files" ] && [ -f "$files" ]; then
    while IFS= read -r f; do
        [ -n "$f" ] || continue
        echo "removing $f"
        if [ -d "$f" ] && [ ! -L "$f" ]; then
            rmdir -- "$f"
        else
            rm -f -- "$f"
        fi
    done <"$files"
fi
exit 0
