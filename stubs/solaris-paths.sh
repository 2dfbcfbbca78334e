# Part of the stand-in for the installer framework's host: makes this Linux machine stand in for Solaris's own files.
# The mount table the file service reads, and the package registry folder of the registries; each only when absent.
[ -e /etc/mnttab ] || [ -L /etc/mnttab ] || ln -s /proc/mounts /etc/mnttab
[ -d /var/sadm/pkg ] || mkdir -p /var/sadm/pkg
