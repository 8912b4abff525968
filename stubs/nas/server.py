#!/usr/bin/env python3
"""Stand-in for the NAS video server and its devices, used for running and testing the app.

A small working replacement (Python 3 standard library only) of the NAS's video service as the
app calls it (shared/notes/API.md): sign-in and sessions, libraries built by scanning a media
folder, lists, details, search, favourites, history, playlists, share links, folders and files,
streams and their events (port 9900, url=auth|index|system|stream|event|tv|converter), posters,
stream files, subtitles, live TV and share links (port 9901), casting to renderers (port 8010,
url=cast|event), and an mDNS announcement. Modules: library.py (paths, index), devices.py (TV
tuner, converter, renderers, mDNS).

    python3 stubs/nas/server.py --media DIR [--data DIR] [--settings FILE] [--host 127.0.0.1]
        [--base-port-offset N] [--api-port 9900] [--media-port 9901] [--cast-port 8010] [--no-mdns] [-v]

Path mapping (the one used everywhere): the media folder is the share "Media" on "/volume1".
    physical path  /volume1/Media/<rel>   (file_path of files[], src_path, get_file path, sources)
    share path     /Media/<rel>           (get_samba_file_list file_path / path)
    on disk        <media folder>/<rel>
State (favourites, history, playlists, share links, ids, converter log, ...) is kept per account
in <data>/state.json; without --data a fresh temporary folder is used. Sessions live in memory.
Every /api reply is HTTP 200 with {"ret": 200, "msg": {...}}, or {"ret": <code>, "msg": "<text>"}
on failure; a missing or unknown sid gives ret 401 "sid is invalid !" ("have no sid!" when no sid
is sent), and ret 777 for the event long-poll of port 9900 (the only code its poller checks).
"""
import argparse
import json
import mimetypes
import os
import re
import secrets
import signal
import sys
import tempfile
import threading
import time
import traceback
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlsplit

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from library import (ApiError, BASE, SHARE, Library, Paths, fmt_time, int_list, num, probe,  # noqa: E402
                     sidecar, subtitles)
from devices import Cast, Converter, Mdns, Tv  # noqa: E402

KINDS = {'movie': 0, 'show': 1, 'home': 2, 'episode': 3}
LADDER = ['2160p', '1080p', '720p', '480p', '360p', '240p']
VERBOSE = False


class Nas:
    def __init__(self, settings, media, data, ports):
        self.settings, self.ports, self.data = settings, ports, data
        self.lock = threading.RLock()
        self.cond = threading.Condition(self.lock)
        self.stopping = False
        self.paths = Paths(media)
        try:
            with open(os.path.join(data, 'state.json'), encoding='utf-8') as f:
                self.state = json.load(f)
        except (OSError, ValueError):
            self.state = {}
        for k, v in (('ids', {}), ('next', {}), ('groups', {}), ('users', {}), ('converter_log', [])):
            self.state.setdefault(k, v)
        self.accounts = {a['account']: a for a in settings.get('accounts', [])}
        self.langs = settings.get('languages', [{'id': 1, 'code': 'eng'}])
        self.groups = {}
        for g in settings.get('groups', []):
            saved = self.state['groups'].get(str(g['gp_id']), {})
            self.groups[int(g['gp_id'])] = {
                'gp_id': int(g['gp_id']), 'name': g['name'], 'm_type': int(g.get('m_type', 0)),
                'required': g.get('required', int(g['gp_id']) in (1, 2, 3)),
                'accessible': g.get('accessible', list(self.accounts)),
                'sources': saved.get('sources', g.get('sources', [])), 'lang': saved.get('lang', g.get('lang', 1))}
        self.sessions, self.streams, self.events, self.event_no = {}, {}, [], 0
        self.lib = Library(self.paths, self.idfor)
        for g in self.groups.values():
            self.lib.scan_group(g)
        self.tv, self.conv, self.cast = Tv(self), Converter(self), Cast(self)
        self.conv.thread.start()

    # ---- state helpers
    def save(self):
        tmp = os.path.join(self.data, 'state.json.tmp')
        with open(tmp, 'w', encoding='utf-8') as f:
            json.dump(self.state, f)
        os.replace(tmp, os.path.join(self.data, 'state.json'))

    def next_id(self, kind):
        n = self.state['next'].get(kind, 1)
        self.state['next'][kind] = n + 1
        return n

    def idfor(self, key):
        if key not in self.state['ids']:
            self.state['ids'][key] = self.next_id(key.split('|')[0])
        return self.state['ids'][key]

    def user(self, acc):
        u = self.state['users'].setdefault(acc, {})
        for k in ('lp', 'hist', 'rec_watch', 'rec_tags'):
            u.setdefault(k, {})
        for k in ('favs', 'pls', 'sls'):
            u.setdefault(k, [])
        return u

    def stop(self):
        with self.cond:
            self.stopping = True
            self.cond.notify_all()
            self.save()

    # ---- dispatch
    def call(self, role, url, p):
        act = p.get('act', '')
        if role == 'cast':
            target = self.cast if url in ('cast', 'event') else None
        else:
            target = {'tv': self.tv, 'converter': self.conv}.get(url, self if url in (
                'auth', 'index', 'system', 'stream', 'event') else None)
        fn = getattr(target, '%s_%s' % (url, act), None) if target else None
        if not fn:
            return {'ret': 404, 'msg': 'unknown request: %s %s' % (url, act)}
        with self.lock:
            sess = None
            if role != 'cast' and (url, act) != ('auth', 'get_sid'):
                sess = self.sessions.get(p.get('sid', ''))
                if not sess:
                    return {'ret': 777 if url == 'event' else 401,
                            'msg': 'sid is invalid !' if p.get('sid') else 'have no sid!'}
            try:
                msg = fn(sess, p)
            except ApiError as e:
                return {'ret': e.ret, 'msg': e.msg}
            except Exception as e:  # a bug here must not hang the app: it reads only HTTP 200 replies
                traceback.print_exc()
                return {'ret': 500, 'msg': 'server error: %s' % e}
            if not act.startswith('get_') and url != 'event':
                self.save()
            return {'ret': 200, 'msg': msg}

    # ---- auth
    def auth_get_sid(self, sess, p):
        a = self.accounts.get(p.get('account', ''))
        if not a or str(a.get('password', '')) != p.get('password', ''):
            raise ApiError(401, 'Authentication failed! Authenication Failed!')
        sid = secrets.token_hex(16)
        self.sessions[sid] = {'sid': sid, 'account': a['account'], 'is_admin': bool(a.get('is_admin')), 'last_src': None}
        return {'sid': sid, 'account': a['account'], 'server_name': self.settings.get('server_name', 'NAS'),
                'is_admin': bool(a.get('is_admin')), 'netif': self.settings.get('netif', p.get('_host', '')),
                'model': str(self.settings.get('model', '9')), 'full_model': self.settings.get('full_model', 'NAS'),
                'cloud_id': ''}

    def auth_login(self, sess, p):
        return {'account': sess['account'], 'is_admin': sess['is_admin'],
                'server_name': self.settings.get('server_name', 'NAS')}

    def auth_logout(self, sess, p):
        self.sessions.pop(sess['sid'], None)
        for k in [k for k, s in self.streams.items() if s['sid'] == sess['sid']]:
            del self.streams[k]
        return {}

    # ---- json fragments
    def group_of(self, sess, gp_id):
        g = self.groups.get(gp_id)
        if not g or not (sess['is_admin'] or sess['account'] in g['accessible']):
            raise ApiError(404, 'group not found')
        return g

    def media_of(self, sess, m_id, gp_id=None):
        m = self.lib.media.get(m_id)
        if not m or (gp_id is not None and m['gp_id'] != gp_id):
            raise ApiError(404, 'media not found')
        self.group_of(sess, m['gp_id'])
        return m

    def image(self, m, which='poster'):
        owner = m if m.get(which) else self.lib.media.get(m.get('show'), {})
        if not owner.get(which):
            return {}
        path = '/image/%d/%s%s' % (owner['id'], which, os.path.splitext(owner[which])[1].lower())
        return {'path': path, 'thumb': path}

    def group_json(self, gp_id):
        g = self.groups[gp_id]
        return {'id': gp_id, 'name': g['name'], 'required': g['required'], 'm_type': g['m_type']}

    def file_json(self, acc, f_id):
        f = self.lib.files[f_id]
        return {'id': f_id, 'file_path': f['phys'], 'lp_time': self.user(acc)['lp'].get(str(f_id), 0),
                'duration': f['info']['duration'], 'size': f['size']}

    def files_of(self, m):
        if m['kind'] != 'show':
            return m['files']
        eps = sorted((e for e in self.lib.media.values() if e.get('show') == m['id']),
                     key=lambda e: (e['season'], e['episode']))
        return [f for e in eps for f in e['files']]

    def media_json(self, acc, m, files=True):
        r = {'id': m['id'], 'm_id': m['id'], 'title': m['title'], 'release_datetime': m['release'],
             'main_poster': self.image(m), 'm_type': KINDS[m['kind']], 'gp_id': m['gp_id'],
             'group': self.group_json(m['gp_id'])}
        if m['kind'] == 'episode':
            r.update(ts_id=m['show'], s_no=m['season'], ep_no=m['episode'])
        if files and m['kind'] != 'show':
            r['files'] = [self.file_json(acc, f) for f in m['files']]
        return r

    def fav_id(self, acc, m):
        return next((f['fav_id'] for f in self.user(acc)['favs'] if f['m_id'] == m['id']), -1)

    def nameid(self, kind, name):
        return self.idfor('%s|%s' % (kind, name))

    def page(self, items, p, count_key='count'):
        start = max(0, num(p, 'start', 0))
        count = num(p, count_key, num(p, 'count', 0))
        return items[start:start + count] if count > 0 else items[start:]

    # ---- index: groups and sources
    def index_get_gp(self, sess, p):
        out = []
        for g in sorted(self.groups.values(), key=lambda g: g['gp_id']):
            if sess['is_admin'] or sess['account'] in g['accessible']:
                lang = next((l for l in self.langs if l['id'] == g['lang']), self.langs[0])
                out.append(dict(g, sources=[{'folder_path': s} for s in g['sources']], lang=lang,
                                total=sum(1 for m in self.lib.media.values()
                                          if m['gp_id'] == g['gp_id'] and m['kind'] != 'episode')))
        return {'groups': out, 'total': len(out)}

    def index_get_langs(self, sess, p):
        return {'langs': self.langs}

    def admin_group(self, sess, p):
        if not sess['is_admin']:
            raise ApiError(403, 'permission denied')
        return self.group_of(sess, num(p, 'gp_id'))

    def index_edit_gp(self, sess, p):
        g = self.admin_group(sess, p)
        saved = self.state['groups'].setdefault(str(g['gp_id']), {})
        if 'lang' in p:
            if not any(l['id'] == num(p, 'lang') for l in self.langs):
                raise ApiError(404, 'language not found')
            g['lang'] = saved['lang'] = num(p, 'lang')
        if 'sources' in p:
            try:
                srcs = json.loads(p['sources'].replace("'", '"'))
            except ValueError:
                raise ApiError(400, 'parameter have something wrong: sources')
            for s in srcs:
                fs = self.paths.to_fs(s)
                if not fs or not os.path.isdir(fs):
                    raise ApiError(404, 'folder not found: %s' % s)
            g['sources'] = saved['sources'] = [s.rstrip('/') for s in srcs]
            self.lib.scan_group(g)
        return {}

    def index_scan_src(self, sess, p):
        g = self.admin_group(sess, p)
        if p.get('src_path') and p['src_path'].rstrip('/') not in g['sources']:
            raise ApiError(404, 'folder is not a source of this group')
        self.lib.scan_group(g)
        return {}

    # ---- index: lists, categories, details, search
    def index_get_m_list(self, sess, p):
        g = self.group_of(sess, num(p, 'gp_id'))
        items = [m for m in self.lib.media.values() if m['gp_id'] == g['gp_id'] and m['kind'] != 'episode']
        flt, key = p.get('filter', ''), num(p, 'key', -1)
        if flt in ('0', '1'):
            items = [m for m in items if m['identified'] == (flt == '0')]
        elif flt == '2':
            items = [m for m in items if m['year'] == key]
        elif flt in ('3', '4'):
            field = 'genres' if flt == '3' else 'actors'
            items = [m for m in items if any(self.nameid(field, n) == key for n in m[field])]
        sort = {0: lambda m: (m['title'].lower(), m['id']), 1: lambda m: (m['added'], m['id']),
                2: lambda m: (m['release'], m['title'].lower())}.get(num(p, 'order_by', 0))
        items.sort(key=sort, reverse=num(p, 'order', 0) == 1)
        return {'m_type': g['m_type'], 'total': len(items),
                'media': [self.media_json(sess['account'], m, g['m_type'] != 1) for m in self.page(items, p)]}

    def index_get_cat(self, sess, p):
        g = self.group_of(sess, num(p, 'gp_id'))
        items = [m for m in self.lib.media.values() if m['gp_id'] == g['gp_id'] and m['kind'] != 'episode']
        cat, rev = num(p, 'cat'), num(p, 'order', 0) == 1
        if cat == 0:
            years = sorted({m['year'] for m in items if m['year']}, reverse=rev)
            return {'total': len(years), 'years': years}
        field = {1: 'genres', 2: 'actors'}.get(cat)
        if not field:
            raise ApiError(400, 'parameter have something wrong: cat')
        names = sorted({n for m in items for n in m[field]}, key=str.lower, reverse=rev)
        rows = [{'id': self.nameid(field, n), 'name': n} for n in names]
        if cat == 2:
            rows = [dict(r, profile={}) for r in self.page(rows, p)]
        return {'total': len(names), field: rows}

    def index_get_m(self, sess, p):
        acc = sess['account']
        m = self.media_of(sess, num(p, 'm_id'), num(p, 'gp_id', 0) or None)
        r = self.media_json(acc, m)
        r.update(rating=m['rating'], description=m['description'], main_backdrop=self.image(m, 'backdrop'),
                 genres=[{'id': self.nameid('genres', n), 'name': n} for n in m['genres']],
                 actors=[{'id': self.nameid('actors', n), 'name': n, 'profile': {}} for n in m['actors']],
                 directors=[{'name': n} for n in m['directors']], writers=[{'name': n} for n in m['writers']],
                 fav_id=self.fav_id(acc, m))
        if m['kind'] == 'show':
            r['season'] = m['seasons']
        return r

    def index_get_s_detl(self, sess, p):
        show = self.media_of(sess, num(p, 'ts_id'))
        s_no = num(p, 's_no')
        eps = sorted((e for e in self.lib.media.values() if e.get('show') == show['id'] and e['season'] == s_no),
                     key=lambda e: e['episode'])
        return {'total': len(eps), 'episodes': [self.media_json(sess['account'], e) for e in eps]}

    def index_l_search(self, sess, p):
        kind = {0: 'movie', 1: 'show', 2: 'home', 3: 'episode'}.get(num(p, 's_type'))
        key = p.get('key', '').lower()
        text = lambda m: (m['title'] + ' ' + self.lib.media.get(m.get('show'), {}).get('title', '')).lower()
        items = [m for m in self.lib.media.values() if m['kind'] == kind and key in text(m) and (
            sess['is_admin'] or sess['account'] in self.groups[m['gp_id']]['accessible'])]
        items.sort(key=lambda m: (m['title'].lower(), m['id']), reverse=num(p, 'order', 0) == 1)
        return {'total': len(items), 'result': [self.media_json(sess['account'], m) for m in self.page(items, p)]}

    # ---- index: favourites and history
    def index_get_favor(self, sess, p):
        acc, m_type = sess['account'], num(p, 'm_type')
        favs = [f for f in self.user(acc)['favs'] if f['m_id'] in self.lib.media
                and KINDS[self.lib.media[f['m_id']]['kind']] == m_type]
        # the app's sort toggle for the watch list and history says by name (A-Z order 0, Z-A order 1)
        favs.sort(key=lambda f: (self.lib.media[f['m_id']]['title'].lower(), f['fav_id']), reverse=num(p, 'order', 0) == 1)
        return {'total': len(favs), 'favor': [dict(self.media_json(acc, self.lib.media[f['m_id']]), fav_id=f['fav_id'])
                                              for f in self.page(favs, p, 'conut')]}

    def index_add_favor(self, sess, p):
        m = self.media_of(sess, num(p, 'm_id'), num(p, 'gp_id', 0) or None)
        fav = self.fav_id(sess['account'], m)
        if fav < 0:
            fav = self.next_id('fav')
            self.user(sess['account'])['favs'].append({'fav_id': fav, 'm_id': m['id'], 'gp_id': m['gp_id'],
                                                       'time': time.time()})
        return {'fav_id': fav}

    def index_del_favor(self, sess, p):
        u = self.user(sess['account'])
        fav_id = num(p, 'fav_id')
        if not any(f['fav_id'] == fav_id for f in u['favs']):
            raise ApiError(404, 'favourite not found')
        u['favs'] = [f for f in u['favs'] if f['fav_id'] != fav_id]
        return {}

    def index_add_hist(self, sess, p):
        f_id = num(p, 'f_id')
        f = self.lib.files.get(f_id)
        if not f:
            raise ApiError(404, 'file not found')
        self.media_of(sess, f['m_id'])
        u = self.user(sess['account'])
        u['lp'][str(f_id)] = max(0, num(p, 'lp_time', 0))
        u['hist'][str(f['m_id'])] = {'f_id': f_id, 'time': time.time()}
        return {}

    def index_get_hist(self, sess, p):
        acc, kind = sess['account'], {0: 'movie', 1: 'episode', 2: 'home'}.get(num(p, 'hist_type'))
        rows = [(h['time'], self.lib.media[int(m_id)], h['f_id']) for m_id, h in self.user(acc)['hist'].items()
                if int(m_id) in self.lib.media and h['f_id'] in self.lib.files
                and self.lib.media[int(m_id)]['kind'] == kind]
        rows.sort(key=lambda r: (r[1]['title'].lower(), r[1]['id']), reverse=num(p, 'order', 0) == 1)
        out = []
        for t, m, f_id in self.page(rows, p, 'conut'):
            r = self.media_json(acc, m, False)
            r.update(file=self.file_json(acc, f_id), watch_datetime=fmt_time(t))
            out.append(r)
        return {'total': len(rows), 'history': out}

    # ---- index: playlists
    def playlist(self, sess, pl_id):
        pl = next((x for x in self.user(sess['account'])['pls'] if x['pl_id'] == pl_id), None)
        if not pl:
            raise ApiError(404, 'playlist not found')
        return pl

    def pl_item(self, sess, pl_i_id):
        for pl in self.user(sess['account'])['pls']:
            for it in pl['items']:
                if it['pl_i_id'] == pl_i_id:
                    return pl, it
        raise ApiError(404, 'playlist item not found')

    def live_items(self, pl):
        return [it for it in pl['items'] if it['m_id'] in self.lib.media]

    def index_get_pls(self, sess, p):
        pls = self.user(sess['account'])['pls']
        if 'm_id' in p:
            pls = [pl for pl in pls if any(it['m_id'] == num(p, 'm_id') for it in pl['items'])]
        out = []
        for pl in pls:
            items = self.live_items(pl)
            out.append({'pl_id': pl['pl_id'], 'name': pl['name'], 'created_datetime': pl['created'],
                        'count': len(items), 'main_poster': self.image(self.lib.media[items[0]['m_id']]) if items else {}})
        return {'total': len(out), 'lists': out}

    def index_add_pl(self, sess, p):
        if not p.get('name'):
            raise ApiError(400, 'parameter have something wrong: name')
        pl = {'pl_id': self.next_id('pl'), 'name': p['name'], 'created': fmt_time(time.time()), 'items': []}
        self.user(sess['account'])['pls'].append(pl)
        return {'pl_id': pl['pl_id']}

    def index_edit_pl(self, sess, p):
        self.playlist(sess, num(p, 'pl_id'))['name'] = p.get('name') or 'Playlist'
        return {}

    def index_del_pl(self, sess, p):
        pl = self.playlist(sess, num(p, 'pl_id'))
        self.user(sess['account'])['pls'].remove(pl)
        return {}

    def item_files(self, m, it):
        all_ids = self.files_of(m)
        return all_ids if it.get('files') is None else [f for f in all_ids if f in it['files']]

    def index_get_pl_items(self, sess, p):
        pl, acc = self.playlist(sess, num(p, 'pl_id')), sess['account']
        out = []
        for it in self.live_items(pl):
            m = self.lib.media[it['m_id']]
            r = self.media_json(acc, m, False)
            r.update(pl_i_id=it['pl_i_id'], m_type=self.groups[m['gp_id']]['m_type'],
                     ts_id=m.get('show', m['id']), files=[self.file_json(acc, f) for f in self.item_files(m, it)])
            out.append(r)
        return {'pl_id': pl['pl_id'], 'pl_name': pl['name'], 'total': len(out), 'items': out}

    def index_get_pl_item(self, sess, p):
        pl, it = self.pl_item(sess, num(p, 'pl_i_id'))
        m = self.media_of(sess, it['m_id'])
        chosen = self.item_files(m, it)
        return {'pl_i_id': it['pl_i_id'], 'files': [dict(self.file_json(sess['account'], f), selected=f in chosen)
                                                    for f in self.files_of(m)]}

    def index_add_pl_item(self, sess, p):
        pl = self.playlist(sess, num(p, 'pl_id'))
        m = self.media_of(sess, num(p, 'm_id'), num(p, 'gp_id', 0) or None)
        it = {'pl_i_id': self.next_id('pl_i'), 'm_id': m['id'], 'gp_id': m['gp_id'], 'files': None}
        pl['items'].append(it)
        return {'pl_i_id': it['pl_i_id']}

    def index_edit_pl_item(self, sess, p):
        pl, it = self.pl_item(sess, num(p, 'pl_i_id'))
        if 'files' in p:
            it['files'] = int_list(p['files'])
        if 'order' in p:
            pl['items'].remove(it)
            pl['items'].insert(max(0, num(p, 'order')), it)
        return {}

    def index_del_pl_item(self, sess, p):
        pl, it = self.pl_item(sess, num(p, 'pl_i_id'))
        pl['items'].remove(it)
        return {}

    # ---- index: share links (sl_type 1 media, 0 playlist)
    def index_get_sls(self, sess, p):
        sl_type, out = num(p, 'sl_type', -1), []
        for s in self.user(sess['account'])['sls']:
            if sl_type in (-1, s['sl_type']):
                out.append(dict({k: v for k, v in s.items() if k != 'token'}, url=self.share_url(p, s),
                                is_expired=s['expiry_datetime'] < fmt_time(time.time())))
        return {'total': len(out), 'links': out}

    def share_url(self, p, s):
        return 'http://%s:%d/share/%s' % (p.get('_host') or '127.0.0.1', self.ports['media'], s['token'])

    def expiry(self, p, default):
        text = p.get('expiry_datetime') or (p['expiry_date'] + ' ' + p.get('expiry_time', '23:59:59')
                                            if p.get('expiry_date') else default)
        if not re.match(r'^\d{4}-\d\d-\d\d \d\d:\d\d(:\d\d)?$', text):
            raise ApiError(400, 'parameter have something wrong: expiry_datetime')
        return text if len(text) == 19 else text + ':00'

    def index_add_sl(self, sess, p):
        sl_type = num(p, 'sl_type', 1)
        s = {'sl_id': self.next_id('sl'), 'sl_type': sl_type, 'share_to': num(p, 'share_to', 0),
             'token': secrets.token_urlsafe(12), 'created_datetime': fmt_time(time.time()),
             'expiry_datetime': self.expiry(p, fmt_time(time.time() + 7 * 86400))}
        if sl_type == 0:
            pl = self.playlist(sess, num(p, 'pl_id'))
            s.update(pl_id=pl['pl_id'], name=p.get('name') or pl['name'])
        else:
            m = self.media_of(sess, num(p, 'm_id'), num(p, 'gp_id', 0) or None)
            files = int_list(p['files']) if p.get('files') else self.files_of(m)
            if not files or any(f not in self.files_of(m) for f in files):
                raise ApiError(404, 'file not found')
            s.update(gp_id=m['gp_id'], m_id=m['id'], files=files, name=p.get('name') or m['title'])
        self.user(sess['account'])['sls'].append(s)
        return {'sl_id': s['sl_id'], 'url': self.share_url(p, s)}

    def share_link(self, sess, p):
        s = next((s for s in self.user(sess['account'])['sls'] if s['sl_id'] == num(p, 'sl_id')), None)
        if not s:
            raise ApiError(404, 'share link not found')
        return s

    def index_edit_sl(self, sess, p):
        s = self.share_link(sess, p)
        s.update(share_to=num(p, 'share_to', s['share_to']), name=p.get('name') or s['name'],
                 expiry_datetime=self.expiry(p, s['expiry_datetime']))
        return {'sl_id': s['sl_id'], 'url': self.share_url(p, s)}

    def index_del_sl(self, sess, p):
        self.user(sess['account'])['sls'].remove(self.share_link(sess, p))
        return {}

    def shared_files(self, token):
        for acc, u in self.state['users'].items():
            for s in u.get('sls', []):
                if s['token'] == token:
                    if s['expiry_datetime'] < fmt_time(time.time()):
                        return None
                    if s['sl_type'] == 0:
                        pl = next((x for x in u['pls'] if x['pl_id'] == s.get('pl_id')), {'items': []})
                        ids = [f for it in self.live_items(pl) for f in self.item_files(self.lib.media[it['m_id']], it)]
                    else:
                        ids = s['files']
                    return [f for f in ids if f in self.lib.files]
        return None

    # ---- system: folders and files
    def entry(self, fs, name=None):
        st = os.stat(fs)
        return {'filename': name or os.path.basename(fs), 'file_path': self.paths.share(fs),
                'physical_path': self.paths.phys(fs), 'is_dir': 1 if os.path.isdir(fs) else 0,
                'file_size': 0 if os.path.isdir(fs) else st.st_size,
                'modify_time': time.strftime('%Y-%m-%d %H:%M', time.localtime(st.st_mtime))}

    def system_get_samba_file_list(self, sess, p):
        path = (p.get('path') or '').rstrip('/')
        if not path:
            data = [self.entry(self.paths.root, SHARE)]
        else:
            top = self.paths.share_to_fs(path)
            if not top or not os.path.isdir(top):
                raise ApiError(404, 'folder not found')
            data = [self.entry(os.path.join(top, n)) for n in os.listdir(top) if not n.startswith('.')]
            if p.get('onlydir') == 'true':
                data = [d for d in data if d['is_dir']]
            data.sort(key=lambda d: (-d['is_dir'], d['filename'].lower()))
        return {'total': len(data), 'data': data}

    # ---- stream
    def stream_get_config(self, sess, p):
        conv = self.settings.get('converter', {})
        return {'model': str(self.settings.get('model', '9')), 'full_model': self.settings.get('full_model', 'NAS'),
                'netif': self.settings.get('netif', p.get('_host', '')), 'is_admin': sess['is_admin'],
                'server_name': self.settings.get('server_name', 'NAS'), 'cloud_id': '',
                'converter_pq_available': conv.get('pq_available', ['720p']),
                'output_format': conv.get('output_format', ['mp4'])}

    def src_file(self, sess, p):
        """src_path, or the session's last one (FolderActivity's play requests leave it out)."""
        phys = p.get('src_path') or sess['last_src']
        fs = self.paths.to_fs(phys)
        if not fs or not os.path.isfile(fs):
            raise ApiError(404, 'file not found')
        sess['last_src'] = phys
        return fs

    def file_info(self, fs):
        f = next((f for f in self.lib.files.values() if f['fs'] == fs), None)
        return f['info'] if f else probe(fs, sidecar(fs))

    def stream_get_m_info(self, sess, p):
        fs = self.src_file(sess, p)
        info, size = self.file_info(fs), os.path.getsize(fs)
        h = info['height']
        return {'size': size, 'length': info['duration'], 'file_path': self.paths.phys(fs),
                'bitrate': int(size * 8000 / info['duration']) if info['duration'] else 0,
                'video': {'res': '%dx%d' % (info['width'], h) if h else '', 'codec': info['vcodec'],
                          'pq_available': [q for q in LADDER if h and int(q[:-1]) <= h]},
                'audio': info['audio'] or [{'codec': '', 'sample': 0, 'channel': 0, 'lang': ''}],
                'subtitle': [{k: s[k] for k in ('index', 'title', 'lang')} for s in subtitles(fs)]}

    def emit(self, sid, service, data):
        self.event_no += 1
        self.events = self.events[-1000:] + [(self.event_no, service, sid, data)]
        self.cond.notify_all()

    def stream_create(self, sess, p):
        fs = self.src_file(sess, p)
        sid = self.next_id('stream')
        s = {'stream_id': sid, 'sid': sess['sid'], 'fs': fs, 'token': secrets.token_hex(8),
             'method': num(p, 'method', 0), 'pq': p.get('pq') or 'Original', 'start': num(p, 'start', 0),
             'ext_sub_format': p.get('ext_sub_format', ''), 'subs': subtitles(fs)}
        self.streams[sid] = s
        # The file is handed on as it is (transcoding is a renderer's work): ready after a moment,
        # once the app has taken the create reply and knows the stream id.
        threading.Timer(1.0, self.stream_ready, (sess['sid'], s)).start()
        return {'stream_id': sid, 'path': self.film_path(s)}

    def stream_ready(self, session_id, s):
        with self.lock:
            self.emit(session_id, 'stream', {'stream_id': s['stream_id'], 'event_id': 7})
            for sub in s['subs']:
                self.emit(session_id, 'stream', {'stream_id': s['stream_id'], 'event_id': 8, 'sub_index': sub['index']})

    def film_path(self, s):
        return '/stream/%s/%s' % (s['token'], quote(os.path.basename(s['fs'])))

    def stream_of(self, sess, p):
        s = self.streams.get(num(p, 'stream_id'))
        if not s or s['sid'] != sess['sid']:
            raise ApiError(404, 'stream not found')
        return s

    def stream_get_subtitle(self, sess, p):
        s = self.stream_of(sess, p)
        return {'subtitle': [{'index': x['index'], 'lang': x['lang'], 'path': '/sub/%s/%d%s' % (
            s['token'], x['index'], s['ext_sub_format'] or os.path.splitext(x['fs'])[1])} for x in s['subs']]}

    def stream_get_film(self, sess, p):
        s = self.stream_of(sess, p)
        return {'stream_id': s['stream_id'], 'path': self.film_path(s)}

    def stream_keep(self, sess, p):
        self.stream_of(sess, p)
        return {}

    def stream_stop(self, sess, p):
        del self.streams[self.stream_of(sess, p)['stream_id']]
        return {}

    def duration_of_uri(self, uri):
        m = re.search(r'/stream/([0-9a-f]+)/', uri)
        s = next((s for s in self.streams.values() if m and s['token'] == m.group(1)), None)
        return self.file_info(s['fs'])['duration'] if s else 0

    # ---- event long-poll (port 9900)
    def event_get_event(self, sess, p):
        start, sid = num(p, 'start_no', -1), sess['sid']
        wanted = {}
        for svc in ('gate', 'stream', 'tv', 'converter', 'index'):
            if svc in p:
                wanted[svc] = set(int_list(p[svc]))
        if start > self.event_no + 1:
            start = -1
        deadline = time.time() + float(self.settings.get('event_wait_seconds', 20))
        while True:
            if start < 0:
                evs = [e for e in self.events if e[2] == sid and e[3].get('stream_id') in self.streams]
            else:
                evs = [e for e in self.events if e[0] >= start and e[2] in (sid, None)]
            evs = [e for e in evs if not wanted or e[3].get('event_id') in wanted.get(e[1], ())]
            if evs or self.stopping or time.time() >= deadline:
                break
            self.cond.wait(deadline - time.time())
        last = self.event_no if start < 0 else max([e[0] for e in evs] or [start - 1])
        return {'last_no': last, 'events': [{'no': e[0], 'service': e[1], 'data': e[3]} for e in evs]}

    # ---- plain GET resources
    def get_target(self, role, path, q):
        """-> (file on disk, None) or (None, (status, text)); also a bytes body as (bytes, ctype)."""
        parts = path.split('/')
        with self.lock:
            if role == 'api' and path == '/api/system':
                if q.get('sid') not in self.sessions:
                    return None, (401, 'sid is invalid !')
                fs = self.paths.to_fs(q.get('path'))
                return (fs, None) if fs and os.path.isfile(fs) else (None, (403, 'Access deny! it is not file.'))
            if len(parts) >= 4 and parts[1] == 'stream':
                s = next((s for s in self.streams.values() if s['token'] == parts[2]), None)
                return (s['fs'], None) if s else (None, (404, 'stream not found'))
            if role != 'media':
                return None, (404, 'not found')
            if len(parts) == 4 and parts[1] == 'image' and parts[2].isdigit():
                m = self.lib.media.get(int(parts[2]), {})
                fs = m.get(os.path.splitext(parts[3])[0])
                return (fs, None) if fs and os.path.isfile(fs) else (None, (404, 'no image'))
            if len(parts) == 4 and parts[1] == 'sub':
                s = next((s for s in self.streams.values() if s['token'] == parts[2]), None)
                idx, ext = os.path.splitext(parts[3])
                sub = next((x for x in (s or {}).get('subs', []) if str(x['index']) == idx), None)
                if not sub:
                    return None, (404, 'subtitle not found')
                if ext == '.vtt' and not sub['fs'].lower().endswith('.vtt'):
                    with open(sub['fs'], encoding='utf-8', errors='replace') as f:
                        text = re.sub(r'(\d\d:\d\d:\d\d),(\d\d\d)', r'\1.\2', f.read())
                    return None, (200, 'WEBVTT\n\n' + text, 'text/vtt')
                return sub['fs'], None
            if len(parts) == 4 and parts[1] == 'live':
                fs = self.tv.live_file(parts[2])
                return (fs, None) if fs and os.path.isfile(fs) else (None, (404, 'channel is not playing'))
            if len(parts) in (3, 4) and parts[1] == 'share':
                files = self.shared_files(parts[2])
                if files is None:
                    return None, (404, 'share link not found or expired')
                if len(parts) == 4:
                    return (self.lib.files[int(parts[3])]['fs'], None) if parts[3].isdigit() and \
                        int(parts[3]) in files else (None, (404, 'not found'))
                rows = ''.join('<li><a href="/share/%s/%d">%s</a></li>' % (
                    parts[2], f, os.path.basename(self.lib.files[f]['fs'])) for f in files)
                return None, (200, '<!doctype html><title>Shared videos</title><ul>%s</ul>' % rows, 'text/html')
        return None, (404, 'not found')


class Server(ThreadingHTTPServer):
    request_queue_size = 64


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    nas, role = None, 'api'

    def log_message(self, fmt, *args):
        if VERBOSE:
            sys.stderr.write('[%s] %s\n' % (self.role, fmt % args))

    def send_body(self, status, body, ctype, extra=()):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        for k, v in extra:
            self.send_header(k, v)
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def do_POST(self):
        n = int(self.headers.get('Content-Length') or 0)
        body = self.rfile.read(n).decode('utf-8', 'replace')
        u = urlsplit(self.path)
        p = {k: v[-1] for k, v in parse_qs(u.query, keep_blank_values=True).items()}
        p.update({k: v[-1] for k, v in parse_qs(body, keep_blank_values=True).items()})
        p['_host'] = (self.headers.get('Host') or '').rsplit(':', 1)[0].strip('[]') or self.server.server_address[0]
        m = re.match(r'^/api/(\w+)$', u.path)
        if not m or self.role == 'media':
            return self.send_body(404, b'not found', 'text/plain')
        reply = self.nas.call(self.role, m.group(1), p)
        if VERBOSE:
            sys.stderr.write('  %s %s -> %s\n' % (m.group(1), p.get('act'), json.dumps(reply)[:300]))
        self.send_body(200, json.dumps(reply).encode(), 'application/json; charset=utf-8')

    def do_GET(self):
        u = urlsplit(self.path)
        q = {k: v[-1] for k, v in parse_qs(u.query, keep_blank_values=True).items()}
        m = re.search(r'(?:^|&)path=(.*)$', u.query)  # the app's last field, with '&' and '+' left unencoded
        if m:
            q['path'] = unquote(m.group(1))
        fs, err = self.nas.get_target(self.role, unquote(u.path), q)
        if err:
            return self.send_body(err[0], err[1].encode(), err[2] if len(err) > 2 else 'text/plain; charset=utf-8')
        self.send_file(fs)

    do_HEAD = do_GET

    def send_file(self, fs):
        try:
            f = open(fs, 'rb')
        except OSError:
            return self.send_body(404, b'not found', 'text/plain')
        with f:
            size = os.fstat(f.fileno()).st_size
            start, end, status = 0, size - 1, 200
            m = re.match(r'^bytes=(\d*)-(\d*)$', self.headers.get('Range') or '')
            if m and (m.group(1) or m.group(2)):
                if m.group(1):
                    start, end = int(m.group(1)), min(int(m.group(2) or size - 1), size - 1)
                else:
                    start = max(0, size - int(m.group(2)))
                if start < size and start <= end:  # past the end: the whole file, as if Range was absent
                    status = 206
                else:
                    start, end = 0, size - 1
            ctype = mimetypes.guess_type(fs)[0] or 'application/octet-stream'
            self.send_response(status)
            self.send_header('Content-Type', ctype)
            self.send_header('Content-Length', str(end - start + 1))
            self.send_header('Accept-Ranges', 'bytes')
            if status == 206:
                self.send_header('Content-Range', 'bytes %d-%d/%d' % (start, end, size))
            self.end_headers()
            if self.command == 'HEAD':
                return
            f.seek(start)
            left = end - start + 1
            try:
                while left > 0:
                    chunk = f.read(min(65536, left))
                    if not chunk:
                        break
                    self.wfile.write(chunk)
                    left -= len(chunk)
            except (BrokenPipeError, ConnectionResetError):
                pass


def main():
    global VERBOSE
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser(description='Stand-in for the NAS video server and its devices.')
    ap.add_argument('--media', required=True, help='media folder (the share /volume1/Media)')
    ap.add_argument('--data', help='folder for state.json (default: a new temporary folder)')
    ap.add_argument('--settings', default=os.path.join(here, 'settings.json'))
    ap.add_argument('--host', default='127.0.0.1')
    ap.add_argument('--base-port-offset', type=int, default=0)
    ap.add_argument('--api-port', type=int)
    ap.add_argument('--media-port', type=int)
    ap.add_argument('--cast-port', type=int)
    ap.add_argument('--no-mdns', action='store_true', help='do not announce the server over mDNS')
    ap.add_argument('-v', '--verbose', action='store_true')
    a = ap.parse_args()
    VERBOSE = a.verbose
    mimetypes.add_type('application/x-subrip', '.srt')
    mimetypes.add_type('text/vtt', '.vtt')
    mimetypes.add_type('video/mp2t', '.ts')
    with open(a.settings, encoding='utf-8') as f:
        settings = json.load(f)
    if not os.path.isdir(a.media):
        sys.exit('media folder not found: %s' % a.media)
    data = a.data or tempfile.mkdtemp(prefix='nas-stub-')
    os.makedirs(data, exist_ok=True)
    o = a.base_port_offset
    ports = {'api': a.api_port or 9900 + o, 'media': a.media_port or 9901 + o, 'cast': a.cast_port or 8010 + o}
    nas = Nas(settings, a.media, data, ports)
    servers = []
    try:
        for role, port in ports.items():
            handler = type('Handler_' + role, (Handler,), {'nas': nas, 'role': role})
            servers.append(Server((a.host, port), handler))
    except OSError as e:
        nas.stop()
        sys.exit('cannot listen on %s: %s' % (a.host, e))
    for s in servers:
        threading.Thread(target=s.serve_forever, kwargs={'poll_interval': 0.1}, daemon=True).start()
    if not a.no_mdns:
        Mdns(nas, a.host if a.host not in ('0.0.0.0', '') else '127.0.0.1', ports['api'],
             settings.get('server_name', 'NAS')).start()
    done = threading.Event()
    for sig in (signal.SIGTERM, signal.SIGINT):
        signal.signal(sig, lambda *_: done.set())
    print('NAS replacement ready on http://%s:%d (api), :%d (files, posters, streams), :%d (mediacast); '
          'media %s = %s, data %s' % (a.host, ports['api'], ports['media'], ports['cast'], BASE,
                                      os.path.abspath(a.media), data), flush=True)
    while not done.wait(0.5):
        pass
    nas.stop()
    for s in servers:
        s.shutdown()
        s.server_close()
    print('NAS replacement stopped', flush=True)


if __name__ == '__main__':
    main()
