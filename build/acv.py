#!/usr/bin/env python3
"""Writes src/main/assets/filters/<id>.acv (Photoshop curves) for the filters of res/raw/data.json.

Big-endian 16-bit: version, curve count, then per curve (all, red, green, blue) its point count
and (output, input) pairs on 0..255."""
import os
import struct

LINE = [(0, 0), (255, 255)]
# id: (all, red, green, blue), each a list of (input, output) points
FILTERS = {
    1: (LINE, LINE, LINE, LINE),
    2: ([(0, 255), (255, 0)], LINE, LINE, LINE),
    3: (LINE, [(0, 20), (128, 160), (255, 255)], LINE, [(0, 0), (128, 100), (255, 225)]),
    4: ([(0, 50), (128, 135), (255, 215)], LINE, LINE, LINE),
}

out = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'assets', 'filters')
os.makedirs(out, exist_ok=True)
for fid, curves in FILTERS.items():
    data = struct.pack('>hh', 4, len(curves))
    for points in curves:
        data += struct.pack('>h', len(points))
        for x, y in points:
            data += struct.pack('>hh', y, x)
    with open(os.path.join(out, '%d.acv' % fid), 'wb') as f:
        f.write(data)
