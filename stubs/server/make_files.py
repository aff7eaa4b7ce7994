# Makes the small binary files the backend stand-in serves (stubs/server/data/files):
# solid-colour PNG pictures and the update package (a small zip named .apk).
# Run once from stubs/server: python3 make_files.py
# (data/files/video/template_1.mp4, 1 s of 64x64 mpeg4, was made once with JavaCV's FFmpegFrameRecorder.)
import struct, zlib, zipfile, os

def png(path, w, h, rgb):
    raw = b''.join(b'\x00' + bytes(rgb) * w for _ in range(h))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))
    with open(path, 'wb') as f:
        f.write(data)

base = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data', 'files')
pics = {
    'pic/banner_1.png': (240, 120, (255, 140, 0)),
    'pic/banner_2.png': (240, 120, (30, 120, 230)),
    'pic/ad_lock.png': (96, 96, (120, 60, 200)),
    'pic/ad_mainadmulti.png': (96, 96, (0, 160, 120)),
    'pic/ad_quitmulti.png': (96, 96, (200, 40, 60)),
    'pic/ad_newinsert.png': (96, 96, (230, 200, 20)),
    'pic/template_1.png': (96, 96, (240, 80, 120)),
    'pic/template_2.png': (96, 96, (80, 200, 240)),
    'pic/template_3.png': (96, 96, (100, 220, 100)),
    'pic/template_4.png': (96, 96, (250, 180, 60)),
    'pic/template_5.png': (96, 96, (150, 100, 250)),
    'pic/template_6.png': (96, 96, (60, 60, 60)),
    'pic/share_icon.png': (96, 96, (255, 90, 40)),
    'pic/avatar_wechat.png': (96, 96, (7, 193, 96)),
    'pic/avatar_qq.png': (96, 96, (18, 183, 245)),
    'pic/achievement_bg_1.png': (96, 96, (20, 40, 120)),
    'pic/achievement_bg_2.png': (96, 96, (120, 40, 20)),
    'jigsaw/jigsaw_2.png': (96, 96, (255, 200, 200)),
    'jigsaw/jigsaw_3.png': (96, 96, (200, 255, 200)),
    'jigsaw/jigsaw_4.png': (96, 96, (200, 200, 255)),
}
for name, (w, h, rgb) in pics.items():
    png(os.path.join(base, name), w, h, rgb)

with zipfile.ZipFile(os.path.join(base, 'update', 'lanritor-video-6.54.apk'), 'w') as z:
    z.writestr(zipfile.ZipInfo('AndroidManifest.txt', (2024, 1, 1, 0, 0, 0)),
               'package=com.lanritor.video\nversionCode=654\nversionName=6.54\n')
