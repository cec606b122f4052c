#!/bin/sh
# Stand-in for the operator server, which can't be had here: serves stubs/data (the operator list
# at /operators and the images it names) on 127.0.0.1 port 80, where stubs/hosts sends
# operator-images.example. Port 80 needs root.
exec python3 -m http.server 80 --bind 127.0.0.1 --directory "$(dirname "$0")/data"
