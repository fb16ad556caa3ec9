#!/usr/bin/env python3
"""Writes one short placeholder tone per R.raw name that MenuMusic.SOUNDS lists, into
src/main/res/raw. Run once from the project root, then commit the WAV files."""
import math, os, re, struct, wave

src = open("src/main/java/com/brirorio/shivaay/sounds/MenuMusic.java").read()
names = sorted(set(re.findall(r"R\.raw\.(\w+)", src)))
os.makedirs("src/main/res/raw", exist_ok=True)
for k, name in enumerate(names):
    rate, seconds = 8000, (1.0 if name == "continue_and_gameover" else 0.15)
    freq = 220.0 * 2 ** ((k % 24) / 12.0)  # a different pitch for each sound
    with wave.open(os.path.join("src/main/res/raw", name + ".wav"), "wb") as f:
        f.setnchannels(1); f.setsampwidth(2); f.setframerate(rate)
        f.writeframes(b"".join(struct.pack("<h", int(8000 * math.sin(2 * math.pi * freq * i / rate)))
                               for i in range(int(seconds * rate))))
print(len(names), "sounds")
