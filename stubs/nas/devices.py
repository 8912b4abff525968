"""Devices of the stand-in for the NAS video server (used for running and testing the app).

Plain stand-ins, driven by the settings file: the TV tuner dongle (channels, programme guide, live
stream served from a file) and the recordings folder (url=tv), the media converter with its worker
thread (url=converter, converting = copying), the renderers the NAS casts to (port 8010, url=cast
and event) and the mDNS announcement of the server on the LAN.
"""
import json
import os
import re
import secrets
import socket
import struct
import threading
import time

from library import ApiError, VIDEO_EXT, image_beside, int_list, num, probe, sidecar


def hms(seconds):
    s = max(0, int(seconds))
    return '%02d:%02d:%02d' % (s // 3600, s // 60 % 60, s % 60)


def parse_hms(text):
    try:
        parts = [float(x) for x in str(text).split(':')]
    except ValueError:
        raise ApiError(400, 'parameter have something wrong: ' + str(text))
    return sum(v * 60 ** i for i, v in enumerate(reversed(parts)))


class Tv:
    KEEP_TIMEOUT = 40  # s without keep_channel before the tuner stops (the app keeps every 10 s)

    def __init__(self, nas):
        self.nas = nas
        cfg = nas.settings.get('tv', {})
        self.devices = {int(d['dev_id']): d for d in cfg.get('devices', [])}
        self.rec_root = cfg.get('recordings', '')
        self.playing = {}  # dev_id -> {channel_id, token, fs, keep}

    def _dev(self, p):
        d = self.devices.get(num(p, 'dev_id'))
        if not d:
            raise ApiError(404, 'device not found')
        for dev_id, pl in list(self.playing.items()):
            if time.time() - pl['keep'] > self.KEEP_TIMEOUT:
                del self.playing[dev_id]
        return d

    def _channel(self, d, p):
        c = next((c for c in d.get('channels', []) if str(c['channel_id']) == p.get('channel_id')), None)
        if not c:
            raise ApiError(404, 'channel not found')
        return c

    def tv_get_dev(self, sess, p):
        return {'device': [{'dev_id': i, 'product': d.get('product', 'TV tuner')} for i, d in sorted(self.devices.items())]}

    def tv_get_channel(self, sess, p):
        d = self._dev(p)
        return {'channel': [{'channel_id': str(c['channel_id']), 'name': c['name']} for c in d.get('channels', [])]}

    def tv_dev_state(self, sess, p):
        pl = self.playing.get(self._dev(p)['dev_id'])
        return {'state': 2 if pl else 0, 'channel_id': pl['channel_id'] if pl else ''}

    def tv_play_channel(self, sess, p):
        d = self._dev(p)
        c = self._channel(d, p)
        fs = self.nas.paths.to_fs(c.get('source'))
        if not fs or not os.path.isfile(fs):
            raise ApiError(500, 'no signal on this channel')
        token = secrets.token_hex(8)
        self.playing[d['dev_id']] = {'channel_id': str(c['channel_id']), 'token': token, 'fs': fs, 'keep': time.time()}
        return {'port': self.nas.ports['media'], 'path': '/live/%s/%s%s' % (token, c['channel_id'], os.path.splitext(fs)[1])}

    def tv_stop_channel(self, sess, p):
        d = self._dev(p)
        pl = self.playing.get(d['dev_id'])
        if pl and p.get('channel_id') in ('0', '', None, pl['channel_id']):
            del self.playing[d['dev_id']]
        return {}

    def tv_keep_channel(self, sess, p):
        pl = self.playing.get(self._dev(p)['dev_id'])
        if not pl or pl['channel_id'] != p.get('channel_id'):
            raise ApiError(404, 'channel is not playing')
        pl['keep'] = time.time()
        return {}

    def live_file(self, token):
        return next((pl['fs'] for pl in self.playing.values() if pl['token'] == token), None)

    def tv_get_program(self, sess, p):
        c = self._channel(self._dev(p), p)
        midnight = time.mktime(time.localtime()[:3] + (0, 0, 0, 0, 0, -1))
        now, out = time.time(), []
        for day in (-1, 0, 1):
            for s in c.get('schedule', []):
                hh, mm = (int(x) for x in s['time'].split(':'))
                start = int(time.mktime(time.localtime(midnight + day * 86400)[:3] + (hh, mm, 0, 0, 0, -1)))
                length = int(s.get('length', 60)) * 60
                if day >= 0 or start + length > now:
                    out.append({'start': start, 'length': length, 'desc': s.get('desc', ''),
                                'time': time.strftime('%H:%M', time.localtime(start)) + ' - '
                                + time.strftime('%H:%M', time.localtime(start + length)),
                                'channel_id': str(c['channel_id']), 'channel_name': c['name']})
        return {'programs': sorted(out, key=lambda x: x['start'])}

    def recordings(self, acc):
        """Recordings folder: <program name>/<YYYYMMDD_HHMM> <channel name>.ts (+ same-name .json/.jpg)."""
        top = self.nas.paths.to_fs(self.rec_root)
        user = self.nas.user(acc)
        out = []
        if not top or not os.path.isdir(top):
            return out
        for d, dirs, names in os.walk(top):
            dirs.sort()
            for n in sorted(names):
                if n.startswith('.') or os.path.splitext(n)[1].lower() not in VIDEO_EXT:
                    continue
                fs = os.path.join(d, n)
                side, phys = sidecar(fs), self.nas.paths.phys(fs)
                m = re.search(r'(\d{8})[_\-T ]?(\d{4})?', n)
                chan = side.get('channel_name') or (m and os.path.splitext(n[m.end():])[0].strip(' _-'))
                cid = side.get('channel_id') or next((c['channel_id'] for dv in self.devices.values()
                                                       for c in dv.get('channels', []) if c['name'] == chan), 0)
                try:
                    start = int(time.mktime(time.strptime(m.group(1) + (m.group(2) or '0000'), '%Y%m%d%H%M')))
                except (AttributeError, ValueError):
                    start = int(os.stat(fs).st_mtime)
                rec_id = self.nas.idfor('rec|' + phys)
                thumb = image_beside(fs)
                out.append({'rec_id': rec_id, 'program_name': side.get('program_name') or (
                    os.path.basename(d) if d != top else os.path.splitext(n)[0]),
                    'channel_id': int(cid), 'channel_name': chan or '',
                    'desc': side.get('desc', ''), 'file_path': phys, 'start_time': start,
                    'length': probe(fs, side)['duration'] // 1000,
                    'thumb_path': self.nas.paths.phys(thumb) if thumb else '',
                    'watch_time': user['rec_watch'].get(str(rec_id), 0),
                    'tags': user['rec_tags'].get(str(rec_id), [])})
        return out

    def tv_get_rec_program_list(self, sess, p):
        names = {}
        for r in self.recordings(sess['account']):
            names[r['program_name']] = names.get(r['program_name'], 0) + 1
        return {'programs': [{'program_name': k, 'count': v} for k, v in sorted(names.items())]}

    def tv_get_rec_video(self, sess, p):
        v = [r for r in self.recordings(sess['account']) if r['program_name'] == p.get('program_name')]
        return {'video': sorted(v, key=lambda r: r['start_time']), 'total': len(v)}

    def _rec(self, sess, rec_id):
        if not any(r['rec_id'] == rec_id for r in self.recordings(sess['account'])):
            raise ApiError(404, 'recording not found')
        return self.nas.user(sess['account']), str(rec_id)

    def tv_add_recent_watch_video(self, sess, p):
        user, key = self._rec(sess, num(p, 'rec_id'))
        user['rec_watch'][key] = num(p, 'watch_time', int(time.time()))
        return {}

    def tv_add_tag_video(self, sess, p):
        user, key = self._rec(sess, num(p, 'rec_id'))
        tags = user['rec_tags'].setdefault(key, [])
        if p.get('tag_name') and p['tag_name'] not in tags:
            tags.append(p['tag_name'])
        return {}

    def tv_del_tag_video(self, sess, p):
        user = self.nas.user(sess['account'])
        for rec_id in int_list(p.get('rec_ids') or '[%s]' % p.get('rec_id', '')):
            tags = user['rec_tags'].get(str(rec_id), [])
            if p.get('tag_name') in tags:
                tags.remove(p['tag_name'])
        return {}


class Aborted(Exception):
    pass


class Converter:
    """service_state 0 ready, 1 converting, 2 suspended; the worker copies the input to the output."""

    def __init__(self, nas):
        self.nas, self.queue, self.going, self.paused = nas, [], None, False
        cfg = nas.settings.get('converter', {})
        self.seconds = float(cfg.get('seconds_per_task', 6))
        self.formats = cfg.get('output_format', ['mp4'])
        self.thread = threading.Thread(target=self.run, name='converter', daemon=True)

    def _task(self, fs, dest, p):
        pq, fmt = p.get('pq') or 'Original', (p.get('output_format') or self.formats[0]).lstrip('.')
        ddir = self.nas.paths.share_to_fs(dest) or self.nas.paths.to_fs(dest) if dest else None
        ddir = ddir if ddir and os.path.isdir(ddir) else os.path.dirname(ddir or fs)
        out = os.path.join(ddir, '%s_%s.%s' % (os.path.splitext(os.path.basename(fs))[0], pq, fmt))
        t = {'task_id': self.nas.next_id('task'), 'file_path': self.nas.paths.phys(fs), 'pq': pq,
             'output_format': fmt, 'output_name': os.path.basename(out), 'out': out, 'fs': fs,
             'length': probe(fs, sidecar(fs))['duration'], 'done': 0.0, 'spent': 0.0, 'abort': False}
        self.queue.append(t)
        self.nas.cond.notify_all()
        return t

    def _json(self, t):
        return {k: t[k] for k in ('task_id', 'file_path', 'pq', 'output_format', 'output_name')}

    def converter_add_task(self, sess, p):
        fs = self.nas.paths.to_fs(p.get('path'))
        if fs and os.path.isdir(fs):  # a folder (the explorer's folder menu): a task per video in it
            return self.converter_add_source(sess, dict(p, folder_path=p['path'], samba_folder_path=p.get('samba_path')))
        if not fs or not os.path.isfile(fs):
            raise ApiError(404, 'file not found')
        return {'task_id': self._task(fs, p.get('samba_path'), p)['task_id']}

    def converter_add_source(self, sess, p):
        top = self.nas.paths.to_fs(p.get('folder_path'))
        if not top or not os.path.isdir(top):
            raise ApiError(404, 'folder not found')
        dest = p.get('samba_folder_path') or p.get('Samba_folder_path')
        ids = [self._task(os.path.join(top, n), dest, p)['task_id'] for n in sorted(os.listdir(top))
               if not n.startswith('.') and os.path.splitext(n)[1].lower() in VIDEO_EXT
               and os.path.isfile(os.path.join(top, n))]
        return {'task_ids': ids}

    def converter_get_state(self, sess, p):
        r = {'service_state': 2 if self.paused else (1 if self.going else 0)}
        t = self.going
        if t:
            r['going_task'] = dict(self._json(t), completed_percent=round(t['done'], 1), length=t['length'],
                                   time_left=int((100 - t['done']) / 100 * self.seconds * 1000),
                                   time_spent=int(t['spent'] * 1000),
                                   fps=int(t['length'] / 1000 * 25 / self.seconds))
        return r

    def converter_get_task(self, sess, p):
        first = self._json(self.going) if self.going else {'task_id': 0, 'file_path': '', 'pq': ''}
        return {'tasks': [first] + [self._json(t) for t in self.queue]}

    def converter_get_log(self, sess, p):
        return {'log': self.nas.state['converter_log']}

    def _find(self, p):
        t = next((t for t in self.queue if t['task_id'] == num(p, 'task_id')), None)
        if not t:
            raise ApiError(404, 'task not found')
        return t

    def converter_edit_task(self, sess, p):
        t = self._find(p)
        self.queue.remove(t)
        self.queue.insert(max(0, num(p, 'task_order') - 1), t)
        return {}

    def converter_del_task(self, sess, p):
        self.queue.remove(self._find(p))
        return {}

    def converter_clean_upcoming_tasks(self, sess, p):
        del self.queue[:]
        return {}

    def converter_abort_going_task(self, sess, p):
        if self.going:
            self.going['abort'] = True
            self.nas.cond.notify_all()
        return {}

    def converter_suspend(self, sess, p):
        self.paused = True
        return {}

    def converter_resume(self, sess, p):
        self.paused = False
        self.nas.cond.notify_all()
        return {}

    def run(self):
        cond = self.nas.cond
        while True:
            with cond:
                while not self.nas.stopping and (self.paused or not self.queue):
                    cond.wait(1)
                if self.nas.stopping:
                    return
                t = self.going = self.queue.pop(0)
            result = 0
            try:
                self._convert(t, cond)
            except Aborted:
                result = 2
            except OSError:
                result = 1
            with cond:
                if result and os.path.exists(t['out'] + '.part'):
                    os.remove(t['out'] + '.part')
                self.nas.state['converter_log'].append({
                    'file_path': t['file_path'], 'pq': t['pq'], 'result': result, 'output_name': t['output_name'],
                    'finish_time': time.strftime('%Y-%m-%d %H:%M:%S'), 'time_spent': int(t['spent'] * 1000)})
                self.going = None
                self.nas.save()

    def _convert(self, t, cond):
        steps = 20
        size = os.path.getsize(t['fs'])
        with open(t['fs'], 'rb') as fi, open(t['out'] + '.part', 'wb') as fo:
            for i in range(steps):
                with cond:
                    while self.paused and not t['abort'] and not self.nas.stopping:
                        cond.wait(0.5)
                    if t['abort'] or self.nas.stopping:
                        raise Aborted()
                fo.write(fi.read(-(-size // steps) if i < steps - 1 else -1))
                time.sleep(self.seconds / steps)
                with cond:
                    t['done'], t['spent'] = (i + 1) * 100.0 / steps, t['spent'] + self.seconds / steps
        os.replace(t['out'] + '.part', t['out'])


class Cast:
    """Renderers (from settings "renderers"): state 0 stopped, 1 playing, 2 paused; events on 8010."""
    TYPES = ('dlna', 'airplay', 'chromecast')

    def __init__(self, nas):
        self.nas, self.events, self.no = nas, [], 0
        self.devs = {}
        for t, name in enumerate(self.TYPES):
            for d in nas.settings.get('renderers', {}).get(name, []):
                self.devs[(t, str(d['id']))] = {'type': t, 'id': str(d['id']), 'name': d['name'], 'state': 0,
                                               'uri': '', 'title': '', 'pos': 0.0, 't0': 0.0, 'duration': 0,
                                               'vol': int(d.get('vol', 50)), 'mute': False, 'tick': 0.0}

    def _dev(self, p):
        d = self.devs.get((num(p, 'dev_type'), p.get('dev_id', '')))
        if not d:
            raise ApiError(404, 'device not found')
        self._pos(d)
        return d

    def _pos(self, d):
        if d['state'] == 1:
            pos = d['pos'] + time.time() - d['t0']
            if d['duration'] and pos >= d['duration']:
                d.update(state=0, pos=float(d['duration']))
                self._emit(d, 2, state=0)
                return d['pos']
            return pos
        return d['pos']

    def _emit(self, d, event_id, **data):
        self.no += 1
        self.events = self.events[-500:] + [[self.no, 'cast', dict(data, dev_id=d['id'], dev_type=d['type'], event_id=event_id)]]
        self.nas.cond.notify_all()

    def _set_pos(self, d, pos):
        d.update(pos=max(0.0, float(pos)), t0=time.time(), tick=time.time())
        self._emit(d, 3, pos=hms(d['pos']), duration=hms(d['duration']))

    def cast_get_devices(self, sess, p):
        r = {name: [] for name in self.TYPES}
        for d in self.devs.values():
            self._pos(d)
            r[self.TYPES[d['type']]].append({'name': d['name'], 'id': d['id'], 'is_working': d['state'] in (1, 2)})
        return r

    def cast_play(self, sess, p):
        d = self._dev(p)
        if not p.get('uri'):
            raise ApiError(400, 'parameter have something wrong: uri')
        d.update(state=1, uri=p['uri'], title=p.get('title', ''), duration=self.nas.duration_of_uri(p['uri']) // 1000)
        self._emit(d, 2, state=1)
        self._set_pos(d, parse_hms(p['start']) if p.get('start') else 0)
        return {}

    def cast_pause(self, sess, p):
        d = self._dev(p)
        if d['state'] == 1:
            d.update(pos=self._pos(d), state=2)
            self._emit(d, 2, state=2)
        return {}

    def cast_resume(self, sess, p):
        d = self._dev(p)
        if d['state'] == 2:
            d.update(state=1, t0=time.time())
            self._emit(d, 2, state=1)
        return {}

    def cast_seek(self, sess, p):
        d = self._dev(p)
        if d['state'] == 0:
            raise ApiError(409, 'nothing is playing')
        self._set_pos(d, parse_hms(p.get('pos', '0')))
        return {}

    def cast_stop(self, sess, p):
        d = self._dev(p)
        d.update(state=0, uri='', title='', pos=0.0, duration=0)
        self._emit(d, 2, state=0)
        return {}

    def cast_set_vol(self, sess, p):
        d = self._dev(p)
        d['vol'] = min(100, max(0, num(p, 'vol')))
        self._emit(d, 4, vol=d['vol'])
        return {}

    def cast_set_mute(self, sess, p):
        d = self._dev(p)
        d['mute'] = p.get('mute', '').lower() == 'true'
        self._emit(d, 5, mute=d['mute'])
        return {}

    def cast_get_vol(self, sess, p):
        return {'vol': self._dev(p)['vol']}

    def cast_get_mute(self, sess, p):
        return {'mute': self._dev(p)['mute']}

    def cast_get_dev_info(self, sess, p):
        d = self._dev(p)
        return {'curr_pos': hms(self._pos(d)), 'duration': hms(d['duration']), 'state': d['state'], 'uri': d['uri'],
                'title': d['title'], 'name': d['name'], 'vol': d['vol'], 'mute': d['mute']}

    def event_get_event(self, sess, p):
        """Answers within ~0.5 s (the app's requests are serial); a playing device reports its position each second."""
        d, start = self._dev(p), num(p, 'start_no', -1)
        want = set(int_list(p.get('events'))) or {2, 3, 4, 5, 6}
        if start < 0 or start > self.no + 1:
            pos = self._pos(d)
            snap = [dict(event_id=2, state=d['state']), dict(event_id=3, pos=hms(pos), duration=hms(d['duration'])),
                    dict(event_id=4, vol=d['vol']), dict(event_id=5, mute=d['mute'])]
            return {'last_no': self.no, 'events': [[self.no, 'cast', dict(e, dev_id=d['id'], dev_type=d['type'])]
                                                   for e in snap if e['event_id'] in want]}
        deadline = time.time() + 0.5
        while True:
            pos = self._pos(d)
            if d['state'] == 1 and time.time() - d['tick'] >= 1:
                d['tick'] = time.time()
                self._emit(d, 3, pos=hms(pos), duration=hms(d['duration']))
            evs = [e for e in self.events if e[0] >= start and e[2]['dev_id'] == d['id']
                   and e[2]['dev_type'] == d['type'] and e[2]['event_id'] in want]
            if evs or self.nas.stopping or time.time() >= deadline:
                return {'last_no': max([e[0] for e in evs] or [start - 1]), 'events': evs}
            self.nas.cond.wait(max(0.01, min(0.25, deadline - time.time())))


SERVICE = '_asustor-looksgood_http._tcp.local.'


def _name(name):
    return b''.join(bytes([len(x)]) + x for x in (s.encode() for s in name.rstrip('.').split('.'))) + b'\0'


def _read_name(data, i):
    labels, end = [], None
    for _ in range(128):
        n = data[i]
        if n & 0xC0 == 0xC0:
            end = i + 2 if end is None else end
            i = (n & 0x3F) << 8 | data[i + 1]
            continue
        i += 1
        if n == 0:
            return ('.'.join(labels) + '.').lower(), end if end is not None else i
        labels.append(data[i:i + n].decode('utf-8', 'replace'))
        i += n
    raise ValueError('bad name')


class Mdns:
    """A minimal mDNS responder (PTR/SRV/TXT/A) on 224.0.0.251:5353, through the interface of `ip` only."""
    GROUP = '224.0.0.251'

    def __init__(self, nas, ip, port, server_name):
        self.nas, self.ip, self.port = nas, ip, port
        label = re.sub(r'[^A-Za-z0-9-]+', '-', server_name).strip('-') or 'nas'
        self.instance = server_name.replace('.', ' ') + '.' + SERVICE
        self.host = label.lower() + '.local.'
        self.sock = None

    def start(self):
        try:
            s = socket.socket(socket.AF_INET, socket.SOCK_DGRAM, socket.IPPROTO_UDP)
            s.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
            if hasattr(socket, 'SO_REUSEPORT'):
                s.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEPORT, 1)
            s.bind((self.GROUP, 5353))
            s.setsockopt(socket.IPPROTO_IP, socket.IP_ADD_MEMBERSHIP,
                         socket.inet_aton(self.GROUP) + socket.inet_aton(self.ip))
            s.setsockopt(socket.IPPROTO_IP, socket.IP_MULTICAST_IF, socket.inet_aton(self.ip))
            s.setsockopt(socket.IPPROTO_IP, socket.IP_MULTICAST_LOOP, 1)
            s.settimeout(1)
            self.sock = s
            s.sendto(self._answer(12), (self.GROUP, 5353))
        except OSError as e:
            print('mDNS: multicast not available here (%s); LAN discovery is a no-op' % e, flush=True)
            return
        print('mDNS: announcing %s -> %s:%d on %s:5353 via %s' % (self.instance, self.ip, self.port, self.GROUP, self.ip),
              flush=True)
        threading.Thread(target=self.run, name='mdns', daemon=True).start()

    def _answer(self, qtype, qname=SERVICE, qid=0, question=b''):
        ptr = _name(SERVICE) + struct.pack('>HHIH', 12, 1, 4500, len(_name(self.instance))) + _name(self.instance)
        srv_data = struct.pack('>HHH', 0, 0, self.port) + _name(self.host)
        srv = _name(self.instance) + struct.pack('>HHIH', 33, 0x8001, 120, len(srv_data)) + srv_data
        txt = _name(self.instance) + struct.pack('>HHIH', 16, 0x8001, 4500, 1) + b'\0'
        a = _name(self.host) + struct.pack('>HHIH', 1, 0x8001, 120, 4) + socket.inet_aton(self.ip)
        if qname == SERVICE:
            ans, extra = [ptr], [srv, txt, a]
        elif qname == self.instance.lower():
            ans, extra = [r for t, r in ((33, srv), (16, txt)) if qtype in (t, 255)], [a]
        else:
            ans, extra = [a], []
        return struct.pack('>HHHHHH', qid, 0x8400, 1 if question else 0, len(ans), 0, len(extra)) + question + b''.join(ans + extra)

    def run(self):
        wanted = {SERVICE: (12, 255), self.instance.lower(): (33, 16, 255), self.host: (1, 255)}
        while not self.nas.stopping:
            try:
                data, src = self.sock.recvfrom(9000)
                qid, flags, qd = struct.unpack_from('>HHH', data)
                if flags & 0x8000:
                    continue
                i = 12
                for _ in range(qd):
                    q0 = i
                    qname, i = _read_name(data, i)
                    qtype, qclass = struct.unpack_from('>HH', data, i)
                    i += 4
                    if qtype in wanted.get(qname, ()):
                        if src[1] != 5353:  # legacy unicast query: answer the asker with its id and question
                            self.sock.sendto(self._answer(qtype, qname, qid, data[q0:i]), src)
                        else:
                            self.sock.sendto(self._answer(qtype, qname), src if qclass & 0x8000 else (self.GROUP, 5353))
            except socket.timeout:
                continue
            except (OSError, ValueError, IndexError, struct.error):
                if self.nas.stopping:
                    break
        self.sock.close()
