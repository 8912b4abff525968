"""Library part of the stand-in for the NAS video server (used for running and testing the app).

Maps NAS physical paths onto the media folder, reads MP4/MOV headers (duration, size, codecs) and
builds the video index from file and folder names plus sidecar files:
  movies      "Title (2010).mp4"          (files with the same title and year make one movie)
  TV series   "Show (2015)/Season 1/Show S01E02 - Name.mp4"  (or "Show S01E02.mp4" loose)
  home videos any video file, titled by its name, dated by its modification time
  sidecar     "<same name>.json": title, year, release_date "YYYY-MM-DD", genres, actors,
              directors, writers (lists of names), plot, rating, duration (s, for non-MP4 files);
              a series' own sidecar is "tvshow.json" in its folder
  images      "<same name>.jpg|.png" poster, "<same name>-backdrop.jpg|.png" backdrop;
              a series' poster is "poster.*" or "folder.*" in its folder
  subtitles   "<same name>[.lang].srt|.vtt|.ass|.ssa" beside the video
"""
import json
import os
import re
import struct
import time

VOLUME, SHARE = '/volume1', 'Media'
BASE = VOLUME + '/' + SHARE
VIDEO_EXT = {'.mp4', '.m4v', '.mov', '.mkv', '.avi', '.ts', '.m2ts', '.mts', '.wmv', '.mpg', '.mpeg',
             '.webm', '.flv', '.vob', '.3gp', '.iso', '.rmvb'}
IMAGE_EXT = ('.jpg', '.jpeg', '.png')
SUB_EXT = ('.srt', '.vtt', '.ass', '.ssa')
CODECS = {'avc1': 'h264', 'avc3': 'h264', 'hvc1': 'hevc', 'hev1': 'hevc', 'mp4v': 'mpeg4', 'mp4a': 'aac',
          'ac-3': 'ac3', 'ec-3': 'eac3', 'Opus': 'opus', 'vp09': 'vp9', 'av01': 'av1'}
YEAR_RE = re.compile(r'^(.*?)[\s._\-(\[]+((?:19|20)\d\d)(?:[)\]\s._\-]|$)')
SE_RE = re.compile(r'[Ss](\d{1,2})[\s._-]?[Ee](\d{1,3})|\b(\d{1,2})x(\d{2,3})\b')
SEASON_RE = re.compile(r'(?:season|series|staffel|saison)[\s._-]*(\d+)', re.I)


class Paths:
    """Physical path "/volume1/Media/<rel>" <-> <media folder>/<rel>; share path "/Media/<rel>"."""

    def __init__(self, root):
        self.root = os.path.realpath(root)

    def to_fs(self, phys):
        phys = (phys or '').rstrip('/')
        if phys == BASE:
            rel = ''
        elif phys.startswith(BASE + '/'):
            rel = phys[len(BASE) + 1:]
        else:
            return None
        fs = os.path.realpath(os.path.join(self.root, rel))
        return fs if fs == self.root or fs.startswith(self.root + os.sep) else None

    def share_to_fs(self, share_path):
        return self.to_fs(VOLUME + (share_path or ''))

    def phys(self, fs):
        rel = os.path.relpath(fs, self.root)
        return BASE if rel == '.' else BASE + '/' + rel.replace(os.sep, '/')

    def share(self, fs):
        return self.phys(fs)[len(VOLUME):]


def _boxes(data):
    i = 0
    while i + 8 <= len(data):
        n, t = struct.unpack_from('>I4s', data, i)
        if n < 8:
            break
        yield t, data[i + 8:i + n]
        i += n


def _child(data, *path):
    for name in path:
        data = next((b for t, b in _boxes(data) if t == name), None)
        if data is None:
            return None
    return data


def probe(fs, sidecar=None):
    """Duration (ms), video size and codec, audio tracks, from the MP4 'moov' box when there is one."""
    info = {'duration': int(float((sidecar or {}).get('duration', 0)) * 1000), 'width': 0, 'height': 0,
            'vcodec': '', 'audio': []}
    if os.path.splitext(fs)[1].lower() not in ('.mp4', '.m4v', '.mov', '.3gp'):
        return info
    try:
        with open(fs, 'rb') as f:
            size, pos = os.fstat(f.fileno()).st_size, 0
            while pos + 8 <= size:
                f.seek(pos)
                n, t = struct.unpack('>I4s', f.read(8))
                hdr = 8
                if n == 1:
                    n, hdr = struct.unpack('>Q', f.read(8))[0], 16
                elif n == 0:
                    n = size - pos
                if n < hdr:
                    break
                if t == b'moov' and n < 64 << 20:
                    _read_moov(f.read(n - hdr), info)
                    break
                pos += n
    except (OSError, struct.error):
        pass
    return info


def _read_moov(moov, info):
    for t, b in _boxes(moov):
        if t == b'mvhd' and len(b) >= 32:
            scale, dur = struct.unpack_from('>IQ', b, 20) if b[0] == 1 else struct.unpack_from('>II', b, 12)
            if scale:
                info['duration'] = dur * 1000 // scale
        elif t == b'trak':
            hdlr, stsd = _child(b, b'mdia', b'hdlr'), _child(b, b'mdia', b'minf', b'stbl', b'stsd')
            if not hdlr or not stsd or len(stsd) < 16:
                continue
            fourcc, e = stsd[12:16].decode('latin-1'), stsd[16:]
            if hdlr[8:12] == b'vide' and len(e) >= 28:
                info['width'], info['height'] = struct.unpack_from('>HH', e, 24)
                info['vcodec'] = CODECS.get(fourcc, fourcc.strip())
            elif hdlr[8:12] == b'soun' and len(e) >= 28:
                info['audio'].append({'codec': CODECS.get(fourcc, fourcc.strip()), 'lang': '',
                                      'channel': struct.unpack_from('>H', e, 16)[0],
                                      'sample': struct.unpack_from('>I', e, 24)[0] >> 16})


def sidecar(fs):
    try:
        with open(os.path.splitext(fs)[0] + '.json', encoding='utf-8') as f:
            data = json.load(f)
        return data if isinstance(data, dict) else {}
    except (OSError, ValueError):
        return {}


def image_beside(fs, suffix=''):
    stem = os.path.splitext(fs)[0] + suffix
    return next((stem + e for e in IMAGE_EXT if os.path.isfile(stem + e)), None)


def subtitles(fs):
    """External subtitles beside a video: [{index, title, lang, fs}]; index 2, 3, ... (0 video, 1 audio)."""
    folder, stem = os.path.split(os.path.splitext(fs)[0])
    out = []
    try:
        names = sorted(os.listdir(folder))
    except OSError:
        return out
    for name in names:
        base, ext = os.path.splitext(name)
        if ext.lower() in SUB_EXT and (base == stem or base.startswith(stem + '.')):
            out.append({'index': 2 + len(out), 'title': name,
                        'lang': base[len(stem) + 1:], 'fs': os.path.join(folder, name)})
    return out


def clean(name):
    if ' ' not in name:
        name = name.replace('.', ' ').replace('_', ' ')
    return ' '.join(name.split())


def split_title(stem):
    m = YEAR_RE.match(stem)
    if m and m.group(1).strip(' ._-('):
        return clean(m.group(1)).strip(' -'), int(m.group(2))
    return clean(stem), 0


def fmt_time(t):
    return time.strftime('%Y-%m-%d %H:%M:%S', time.localtime(t))


class Library:
    """The index: media items (movies, series, episodes, home videos) and their files, by id."""

    def __init__(self, paths, idfor):
        self.paths, self.idfor = paths, idfor
        self.media, self.files = {}, {}

    def videos(self, phys):
        top = self.paths.to_fs(phys)
        if not top or not os.path.isdir(top):
            return top, []
        out = []
        for d, dirs, names in os.walk(top):
            dirs[:] = sorted(x for x in dirs if not x.startswith('.'))
            out += [os.path.join(d, n) for n in sorted(names)
                    if not n.startswith('.') and os.path.splitext(n)[1].lower() in VIDEO_EXT]
        return top, out

    def scan_group(self, gp):
        gp_id = gp['gp_id']
        for m_id in [k for k, m in self.media.items() if m['gp_id'] == gp_id]:
            for f_id in self.media.pop(m_id)['files']:
                self.files.pop(f_id, None)
        kind = {0: 'movie', 1: 'episode', 2: 'home'}.get(gp['m_type'], 'home')
        for src in gp['sources']:
            top, vids = self.videos(src)
            for fs in vids:
                getattr(self, '_add_' + kind)(gp_id, top, fs)
        for m in self.media.values():  # series: seasons and added date from their episodes
            if m['gp_id'] == gp_id and m['kind'] == 'show':
                eps = [e for e in self.media.values() if e.get('show') == m['id']]
                m['seasons'] = sorted({e['season'] for e in eps})
                m['added'] = max(e['added'] for e in eps)

    def _item(self, key, gp_id, kind, title, year=0):
        m_id = self.idfor('m|%d|%s' % (gp_id, key))
        if m_id not in self.media:
            self.media[m_id] = {'id': m_id, 'gp_id': gp_id, 'kind': kind, 'title': title, 'year': year,
                                'release': '%d-01-01 00:00:00' % year if year else '', 'added': 0, 'rating': 0,
                                'description': '', 'genres': [], 'actors': [], 'directors': [], 'writers': [],
                                'poster': None, 'backdrop': None, 'identified': False, 'files': []}
        return self.media[m_id]

    def _meta(self, m, side):
        if not side:
            return
        m['identified'] = True
        m['title'] = side.get('title', m['title'])
        if side.get('year'):
            m['year'] = int(side['year'])
            m['release'] = '%d-01-01 00:00:00' % m['year']
        if side.get('release_date'):
            m['release'] = str(side['release_date'])[:10] + ' 00:00:00'
            m['year'] = int(m['release'][:4])
        for k in ('genres', 'actors', 'directors', 'writers'):
            m[k] = [str(x) for x in side.get(k, m[k])]
        m['description'] = side.get('plot', side.get('description', m['description']))
        m['rating'] = float(side.get('rating', m['rating']))

    def _file(self, m, fs, side):
        st = os.stat(fs)
        phys = self.paths.phys(fs)
        f_id = self.idfor('f|%d|%s' % (m['gp_id'], phys))
        self.files[f_id] = {'id': f_id, 'm_id': m['id'], 'fs': fs, 'phys': phys, 'size': st.st_size,
                            'mtime': st.st_mtime, 'info': probe(fs, side)}
        m['files'].append(f_id)
        m['added'] = st.st_mtime if not m['added'] else min(m['added'], st.st_mtime)
        m['poster'] = m['poster'] or image_beside(fs)
        m['backdrop'] = m['backdrop'] or image_beside(fs, '-backdrop')

    def _add_movie(self, gp_id, top, fs):
        side = sidecar(fs)
        title, year = split_title(os.path.splitext(os.path.basename(fs))[0])
        title, year = side.get('title', title), int(side.get('year') or str(side.get('release_date', ''))[:4] or year)
        m = self._item('%s|%d' % (title.lower(), year), gp_id, 'movie', title, year)
        self._meta(m, side)
        self._file(m, fs, side)

    def _add_home(self, gp_id, top, fs):
        side = sidecar(fs)
        m = self._item(self.paths.phys(fs), gp_id, 'home', os.path.splitext(os.path.basename(fs))[0])
        m['release'] = fmt_time(os.stat(fs).st_mtime)
        m['year'] = int(m['release'][:4])
        self._meta(m, side)
        self._file(m, fs, side)

    def _add_episode(self, gp_id, top, fs):
        parts = os.path.relpath(fs, top).split(os.sep)
        stem = os.path.splitext(parts[-1])[0]
        se = SE_RE.search(stem)
        show_dir = os.path.join(top, parts[0]) if len(parts) > 1 else None
        show_name = parts[0] if show_dir else (stem[:se.start()] if se and se.start() > 0 else stem)
        title, year = split_title(show_name.strip(' ._-'))
        show = self._item('show|' + title.lower(), gp_id, 'show', title, year)
        if show_dir and not show['identified']:
            self._meta(show, sidecar(os.path.join(show_dir, 'tvshow.json')))
            show['poster'] = show['poster'] or image_beside(os.path.join(show_dir, 'poster')) \
                or image_beside(os.path.join(show_dir, 'folder'))
            show['backdrop'] = show['backdrop'] or image_beside(os.path.join(show_dir, 'backdrop'))
        if se:
            season, ep = int(se.group(1) or se.group(3)), int(se.group(2) or se.group(4))
            name = clean(stem[se.end():]).strip(' -._')
        else:
            sm = next((SEASON_RE.search(p) for p in parts[1:-1] if SEASON_RE.search(p)), None)
            season, name = int(sm.group(1)) if sm else 1, clean(stem)
            ep = 1 + max([e['episode'] for e in self.media.values()
                          if e.get('show') == show['id'] and e['season'] == season] or [0])
        side = sidecar(fs)
        m = self._item('ep|%s|%d|%d' % (title.lower(), season, ep), gp_id, 'episode', name or 'Episode %d' % ep)
        m.update(show=show['id'], season=season, episode=ep)
        self._meta(m, side)
        self._file(m, fs, side)


class ApiError(Exception):
    """Becomes the reply {"ret": ret, "msg": msg} (HTTP status stays 200, as the app needs)."""

    def __init__(self, ret, msg):
        Exception.__init__(self, msg)
        self.ret, self.msg = ret, msg


def num(p, key, default=None):
    try:
        return int(float(p[key]))
    except (KeyError, ValueError, TypeError):
        if default is None:
            raise ApiError(400, 'parameter have something wrong: ' + key)
        return default


def int_list(text):
    """'[4,9]' -> [4, 9]"""
    try:
        return [int(x) for x in json.loads(text or '[]')]
    except (ValueError, TypeError):
        raise ApiError(400, 'parameter have something wrong: ' + str(text))
