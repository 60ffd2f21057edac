#!/usr/bin/python3
# -*- coding: utf-8 -*-
# Stand-in for the app's REST server (/ris/... on api.example, app.example, files.example,
# app-server.example and upload.example), written from the client's calls. One process, state in
# memory, reference data from data/*.json. HTTP on 127.0.0.1:80, HTTPS on 127.0.0.1:443 with the
# certificate in stubs/net. SMS codes are "sent" by printing "SMS <phone> <purpose> <code>".
# Errors: HTTP 400 with {"status": <400|401|500>, "message": "..."}; 401 = token refused.
# Run from the project root: /usr/bin/python3 stubs/server/server.py
import argparse, datetime, hashlib, json, math, mimetypes, os, random, re, secrets, ssl, struct
import sys, threading, time, traceback, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))

def load(name):
	with open(os.path.join(HERE, 'data', name + '.json'), encoding='utf-8') as f:
		return json.load(f)

SET, ZB, KB, YY = load('settings'), load('zhibiao'), load('zhishiku'), load('yiyuan')
ZBMAP = {z['zhibiaobh']: z for z in ZB}
TSFX = {t['tesefxzbbh']: t for t in SET['tesefx']}
HOSP = {h['yiyuanbh']: h for h in YY['yiyuan']}
DOCS = {d['yishengbh']: d for d in YY['yisheng']}
ARTS = {a['wenzhangid']: a for a in KB['wenzhang']}
JSON_CT = 'application/json;charset=UTF-8'
PHONE_RX = re.compile(r'^1\d{10}$')
EXPIRES = 7200
RNG = random.SystemRandom()

LOCK = threading.RLock()
USERS, PHONES, CHALLENGES, SESSIONS, CODES, FILES = {}, {}, {}, {}, {}, {}
SEQ = [0]

class ApiError(Exception):
	def __init__(self, message, status=400):
		Exception.__init__(self, message)
		self.status, self.message = status, message

def md5(s):
	return hashlib.md5(s.encode('utf-8')).hexdigest()

def new_id(prefix):
	SEQ[0] += 1
	return '%s%d' % (prefix, SEQ[0])

def today():
	return datetime.date.today().strftime('%Y%m%d')

def png(rgb, w=64, h=64):
	raw = b''.join(b'\x00' + bytes(rgb) * w for _ in range(h))
	chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
	return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
			+ chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))

# 参考数据里医院、医生的图片：纯色占位图（医院图为横幅，与应用的占位图 hospital_top_back 同比例）
FILES['yiyuan.png'] = ('image/png', png((70, 130, 180), 120, 50))
FILES['yisheng.png'] = ('image/png', png((60, 160, 110)))

def clean(o):
	if isinstance(o, dict):
		return {k: clean(v) for k, v in o.items() if not k.startswith('_')}
	if isinstance(o, list):
		return [clean(v) for v in o]
	return o

def intp(v, default):
	try:
		return int(v)
	except (TypeError, ValueError):
		return default

def page(r, items):
	yema, n = max(intp(r.p.get('yema'), 1), 1), max(intp(r.p.get('meiyesl'), 20), 1)
	return items[(yema - 1) * n:yema * n]

def check_date(v, fmt='%Y%m%d', msg='日期格式错误'):
	if v:
		try:
			if len(v) != (8 if fmt == '%Y%m%d' else 4):
				raise ValueError(v)
			datetime.datetime.strptime(v, fmt)
		except ValueError:
			raise ApiError(msg)
	return v

def number(v):
	try:
		f = float(v)
		if math.isfinite(f):
			return f
	except (TypeError, ValueError):
		pass
	raise ApiError('指标值必须是数字')

# ---------------------------------------------------------------- 账号与令牌
def session_user(tok):
	s = SESSIONS.get(tok)
	if s and s[1] > time.time():
		return USERS[s[0]]
	SESSIONS.pop(tok, None)
	return None

def check_token(tok, auth):
	"""auth True: session required; False: checked only when sent; None: not checked."""
	if auth is None or (not tok and auth is False):
		return None
	u = session_user(tok) if tok else None
	if u is None:
		raise ApiError('登录已过期，请重新登录' if tok else '请先登录', 401)
	return u

def new_session(u):
	tok = secrets.token_hex(16)
	SESSIONS[tok] = (u['id'], time.time() + EXPIRES)
	return {'token': tok, 'expires': EXPIRES, 'validated': 1}

def new_user(phone, pwd):
	u = {'id': new_id('U'), 'skey': md5(pwd), 'zhiding': list(SET['morenzdzb']), 'wodeys': [],
		'profile': {'nicheng': '', 'xingbie': 0, 'shengri': '', 'shoujihm': phone, 'dianziyx': '', 'touxiang': ''},
		'ganbinglx': {'quezhenlb': [], 'bingshilb': [], 'jiyinglb': []}, 'ganbinglx_sj': ''}
	for k in ('zhenduanjl', 'yongyaojl', 'bingqingzs', 'jianyanbg', 'fuchatx', 'fuyaotx'):
		u[k] = {}
	for k in ('yishengda', 'fankui', 'dingdan', 'zhifu', 'shebei'):
		u[k] = []
	USERS[u['id']] = u
	PHONES[phone] = u['id']
	return u

def check_pwd(pwd):
	if not pwd or not 6 <= len(pwd) <= 20:
		raise ApiError('密码长度应为6到20位')

def use_code(phone, purpose, code):
	c = CODES.get((phone, purpose))
	if not code or not c or c[1] < time.time() or c[0] != code:
		raise ApiError('验证码错误或已过期')
	del CODES[(phone, purpose)]

ROUTES = []

def route(method, pattern, auth=True):
	def deco(fn):
		ROUTES.append((method, re.compile('^/ris' + pattern + '$'), auth, fn))
		return fn
	return deco

@route('POST', '/auth', None)
def auth(r):
	now = time.time()
	for k in [k for k, v in CHALLENGES.items() if v[1] < now]:
		del CHALLENGES[k]
	tok = secrets.token_hex(16)
	CHALLENGES[tok] = (r.p.get('zhanghao', ''), now + 300)
	return {'token': tok}

@route('PUT', '/auth/([^/]+)/validated', None)
def validated(r, phone):
	p, tok = r.p, r.p.get('token', '')
	fs, ch = p.get('renzhengfs'), CHALLENGES.get(tok)
	ch_ok = bool(ch) and ch[0] == phone and ch[1] > time.time()
	uid = PHONES.get(phone)
	if fs not in ('1', '2', '3'):
		raise ApiError('认证方式错误')
	su = session_user(tok) if fs == '3' and not ch_ok else None
	if not ch_ok and su is None:
		raise ApiError('认证已失效，请重试') if ch or fs != '3' else ApiError('登录已过期，请重新登录', 401)
	if fs == '1':
		del CHALLENGES[tok]
		if not uid:
			raise ApiError('该手机号未注册')
		if p.get('vkey', '').lower() != md5(tok + USERS[uid]['skey']):
			raise ApiError('手机号或密码错误')
		return new_session(USERS[uid])
	if fs == '2':
		if not PHONE_RX.match(phone):
			raise ApiError('手机号码格式错误')
		if uid:
			raise ApiError('该手机号已注册')
		check_pwd(p.get('mima'))
		use_code(phone, '1', p.get('duanxinyzm'))
		del CHALLENGES[tok]
		return new_session(new_user(phone, p['mima']))
	if not uid:
		raise ApiError('该手机号未注册')
	if su is not None and su['id'] != uid:
		raise ApiError('只能修改本人账号的密码')
	check_pwd(p.get('mima'))
	use_code(phone, '2', p.get('duanxinyzm'))
	CHALLENGES.pop(tok, None)
	USERS[uid]['skey'] = md5(p['mima'])
	return new_session(USERS[uid])

@route('POST', '/yonghu/yanzhengma', None)
def yanzhengma(r):
	phone, lx, tok = r.p.get('shoujihm', ''), r.p.get('renzhenglx', ''), r.p.get('token', '')
	ch = CHALLENGES.get(tok)
	if not (ch and ch[1] > time.time()) and not (tok and session_user(tok)):
		raise ApiError('登录已过期，请重新登录', 401)
	if lx not in ('1', '2', '3'):
		raise ApiError('验证码类型错误')
	if not PHONE_RX.match(phone):
		raise ApiError('手机号码格式错误')
	if lx == '1' and phone in PHONES:
		raise ApiError('该手机号已注册')
	if lx != '1' and phone not in PHONES:
		raise ApiError('该手机号未注册')
	code = '%06d' % RNG.randrange(1000000)
	CODES[(phone, lx)] = (code, time.time() + 600)
	print('SMS %s %s %s' % (phone, lx, code), flush=True)

@route('PUT', '/auth/bindDevice')
def bind_device(r):
	keys = ('appId', 'userId', 'channelId', 'appVersion', 'osVersion', 'lbsjingdu', 'lbsweidu')
	r.user['shebei'] = [{k: r.p.get(k, '') for k in keys}]

# ---------------------------------------------------------------- 个人信息
@route('GET', '/yonghu')
def yonghu(r):
	return r.user['profile']

@route('PUT', '/yonghu')
def yonghu_put(r):
	b, prof = r.obj(), r.user['profile']
	new = dict(prof)
	for k in ('nicheng', 'shengri', 'dianziyx', 'touxiang'):
		if b.get(k) is not None:
			new[k] = str(b[k]).strip()
	if b.get('xingbie') is not None:
		new['xingbie'] = intp(b['xingbie'], -1)
		if new['xingbie'] not in (0, 1, 2):
			raise ApiError('性别取值错误')
	check_date(new['shengri'])
	if new['touxiang'] and new['touxiang'] not in FILES:
		raise ApiError('头像图片不存在，请重新上传')
	if len(new['nicheng']) > 64 or len(new['dianziyx']) > 32:
		raise ApiError('昵称或邮箱过长')
	if new['dianziyx'] and not re.match(r'^[^@\s]+@[^@\s]+\.[^@\s]+$', new['dianziyx']):
		raise ApiError('邮箱格式错误')
	prof.update(new)

@route('PUT', '/yonghu/updateShoujihm')
def update_phone(r):
	phone, prof = r.p.get('shoujihm', ''), r.user['profile']
	if not PHONE_RX.match(phone):
		raise ApiError('手机号码格式错误')
	if phone == prof['shoujihm']:
		raise ApiError('新号码和旧号码相同，无需修改')
	if phone in PHONES:
		raise ApiError('该手机号已注册')
	use_code(phone, '1', r.p.get('duanxinyzm'))
	del PHONES[prof['shoujihm']]
	PHONES[phone] = r.user['id']
	prof['shoujihm'] = phone

@route('POST', '/yonghu/addJianyifk')
def feedback(r):
	text = r.p.get('jianyinr', '').strip()
	if not text or len(text) > 512:
		raise ApiError('反馈内容应为1到512个字')
	fk = {'fankuijybh': new_id('FK'), 'jianyinr': text, 'appBanbenh': r.p.get('appBanbenh', ''), '_sj': today()}
	r.user['fankui'].append(fk)
	return {'fankuijybh': fk['fankuijybh']}

# ---------------------------------------------------------------- 用户记录（诊断、用药、病情自述、提醒）
# 字段类型: s 字符串, i 整数, d 日期 yyyyMMdd, t 时间 HHmm, l:键,键 对象列表; 末尾 ! 为必填
SPECS = {
	'zhenduanjl': ('ZD', 'zhenduanjlid', 'jiuzhensj', {'yiyuanmc': 's!', 'yishengxm': 's', 'jiuzhensj': 'd!',
		'yishengyj': 's', 'jibinglb': 'l:jibingbh,jibingmc', 'yaopin': 'l:yaopinbh,yaopinmc',
		'guanlianjybg': 'l:jianyanbgid'}),
	'yongyaojl': ('YY', 'yongyaojlid', 'kaishirq', {'yaopinbm': 's', 'yaopinmc': 's!', 'shifouny': 'i',
		'kaishirq': 'd!', 'jiesurq': 'd'}),
	'bingqingzs': ('BQ', 'bingqingzsid', 'zishusj', {'zishusj': 'd!', 'zishunr': 's', 'yinjiusjb': 'i',
		'zhengzhuanglb': 'l:zhengzhuangbh,zhengzhuangmc'}),
	'fuchatx': ('FC', 'fuchatxid', None, {'miaoshu': 's!', 'tixingrq': 'd!', 'tixingsj': 't!', 'zhuangtai': 'i'}),
	'fuyaotx': ('FY', 'fuyaotxid', None, {'yaopinbh': 's', 'yaopinmc': 's!', 'chixusj': 'i', 'zhuangtai': 'i',
		'kaishirq': 'd!', 'tixingsj1': 't', 'tixingsj2': 't', 'tixingsj3': 't', 'kaiguan1': 'i', 'kaiguan2': 'i',
		'kaiguan3': 'i'}),
}

def norm(body, fields, old=None):
	if not isinstance(body, dict):
		raise ApiError('请求数据格式错误')
	rec = dict(old or {})
	for k, t in fields.items():
		v, t = body.get(k), t.rstrip('!')
		if v is None:
			rec.setdefault(k, 0 if t == 'i' else [] if t[0] == 'l' else '')
		elif t == 'i':
			rec[k] = intp(v, None)
			if rec[k] is None:
				raise ApiError('数据格式错误：' + k)
		elif t[0] == 'l':
			keys = t[2:].split(',')
			if not isinstance(v, list) or not all(isinstance(x, dict) for x in v):
				raise ApiError('数据格式错误：' + k)
			rec[k] = [{kk: str(x[kk]) for kk in keys if x.get(kk) is not None} for x in v]
		else:
			rec[k] = str(v).strip()
			if t == 'd':
				check_date(rec[k])
			elif t == 't':
				check_date(rec[k], '%H%M', '时间格式错误')
	for k, t in fields.items():
		if t.endswith('!') and rec[k] == '':
			raise ApiError('请填写完整信息')
	return rec

def records(u, kind):
	datekey = SPECS[kind][2]
	return sorted(u[kind].values(), key=lambda x: ((x.get(datekey) or '') if datekey else '', x['_seq']), reverse=True)

def get_rec(u, kind, rid):
	rec = u[kind].get(rid)
	if rec is None:
		raise ApiError('记录不存在')
	return rec

def add_rec(r, kind):
	prefix, idkey, _, fields = SPECS[kind]
	rec = norm(r.obj(), fields)
	rec[idkey], rec['_seq'] = new_id(prefix), SEQ[0]
	r.user[kind][rec[idkey]] = rec
	return rec

def put_rec(r, kind, rid):
	old = get_rec(r.user, kind, rid)
	old.update(norm(r.obj(), SPECS[kind][3], old))

def del_rec(r, kind, rid):
	get_rec(r.user, kind, rid)
	del r.user[kind][rid]

def zhenduan_detail(u, rec):
	d = dict(rec)
	d['guanlianjybg'] = [report_item(u['jianyanbg'][x['jianyanbgid']]) for x in rec['guanlianjybg']
		if x.get('jianyanbgid') in u['jianyanbg']]
	return d

@route('GET', '/yonghu/zhenduanjl')
def zd_list(r):
	return [{'zhenduanjlid': x['zhenduanjlid'], 'jiuzensj': x['jiuzhensj'],
		'suohuanjb': '、'.join(j.get('jibingmc', '') for j in x['jibinglb'])} for x in page(r, records(r.user, 'zhenduanjl'))]

@route('POST', '/yonghu/zhenduanjl')
def zd_add(r):
	return zhenduan_detail(r.user, add_rec(r, 'zhenduanjl'))

@route('GET', '/yonghu/zhenduanjl/([^/]+)')
def zd_get(r, rid):
	return zhenduan_detail(r.user, get_rec(r.user, 'zhenduanjl', rid))

@route('PUT', '/yonghu/zhenduanjl/([^/]+)')
def zd_put(r, rid):
	put_rec(r, 'zhenduanjl', rid)
	return zhenduan_detail(r.user, r.user['zhenduanjl'][rid])

@route('GET', '/yonghu/(yongyaojl|bingqingzs)')
def rec_list(r, kind):
	return page(r, records(r.user, kind))

@route('GET', '/wodetx/(fuchatx|fuyaotx)')
def tx_list(r, kind):
	return records(r.user, kind)

@route('POST', '/yonghu/(yongyaojl|bingqingzs)')
def rec_add(r, kind):
	idkey = SPECS[kind][1]
	return {idkey: add_rec(r, kind)[idkey]}

@route('POST', '/wodetx/(fuchatx|fuyaotx)')
def tx_add(r, kind):
	return rec_add(r, kind)

@route('GET', '/yonghu/(yongyaojl|bingqingzs)/([^/]+)')
def rec_get(r, kind, rid):
	return get_rec(r.user, kind, rid)

@route('PUT', '/(?:yonghu|wodetx)/(yongyaojl|bingqingzs|fuchatx|fuyaotx)/([^/]+)')
def rec_put(r, kind, rid):
	put_rec(r, kind, rid)

@route('DELETE', '/(?:yonghu|wodetx)/(zhenduanjl|yongyaojl|bingqingzs|fuchatx|fuyaotx)/([^/]+)')
def rec_del(r, kind, rid):
	del_rec(r, kind, rid)

# ---------------------------------------------------------------- 肝病类型、置顶指标、时间轴
@route('GET', '/yonghu/ganbinglx')
def gblx(r):
	return r.user['ganbinglx']

@route('PUT', '/yonghu/ganbinglx')
def gblx_put(r):
	fields = {'quezhenlb': 'l:jibingbh,jibingmc', 'bingshilb': 'l:jibingbh,jibingmc', 'jiyinglb': 'l:bingdujybh,bingdujymc'}
	r.user['ganbinglx'] = norm(r.obj(), fields, r.user['ganbinglx'])
	r.user['ganbinglx_sj'] = today()
	return r.user['ganbinglx']

@route('GET', '/yonghu/zhidingszlb')
def zhiding(r):
	zd = r.user['zhiding']
	item = lambda z: {'zhibiaobh': z['zhibiaobh'], 'zhibiaomc': z['zhibiaomc']}
	return {'zhidingzblb': [item(ZBMAP[b]) for b in zd], 'kexuanzblb': [item(z) for z in ZB if z['zhibiaobh'] not in zd]}

@route('PUT', '/yonghu/zhidingszlb')
def zhiding_put(r):
	bhs = [str(x) for x in r.obj(list) if x not in ('', None)]
	if any(x not in ZBMAP for x in bhs):
		raise ApiError('指标不存在')
	r.user['zhiding'] = list(dict.fromkeys(bhs))

@route('GET', '/yonghu/shijianzhou')
def shijianzhou(r):
	u, month = r.user, r.p.get('yuefendw') or today()[:6] + '01'
	month = check_date(month)[:6]
	ev = []
	if u['ganbinglx_sj']:
		names = [x.get('jibingmc', '') for x in u['ganbinglx']['quezhenlb']]
		ev.append((u['ganbinglx_sj'], 1, '更新肝病类型' + ('：' + '、'.join(names) if names else ''), '', 0))
	for x in u['jianyanbg'].values():
		ev.append((report_date(x), 2, '检验报告' + ('（%s）' % x['huayanyy'] if x['huayanyy'] else ''), x['jianyanbgid'], x['_seq']))
	for x in u['bingqingzs'].values():
		ev.append((x['zishusj'], 3, '病情自述：' + (x['zishunr'] or '、'.join(z.get('zhengzhuangmc', '') for z in x['zhengzhuanglb'])), x['bingqingzsid'], x['_seq']))
	for x in u['yongyaojl'].values():
		ev.append((x['kaishirq'], 4, '开始用药：' + x['yaopinmc'], x['yongyaojlid'], x['_seq']))
	for x in u['zhenduanjl'].values():
		ev.append((x['jiuzhensj'], 5, '诊断：' + ('、'.join(j.get('jibingmc', '') for j in x['jibinglb']) or x['yiyuanmc']), x['zhenduanjlid'], x['_seq']))
	ev = sorted((e for e in ev if e[0][:6] == month), key=lambda e: (e[0], e[4]), reverse=True)
	return [{'shijian': e[0], 'bingshilx': e[1], 'miaoshu': e[2], 'shijianzywbh': e[3]} for e in page(r, ev)]

# ---------------------------------------------------------------- 检验报告与指标
def report_date(rep):
	return rep['huayansj'] or rep['shangchuansj']

def series(u, bh):
	"""该指标在用户所有报告中的取值，按化验日期排序：(日期, 序号, 值)。"""
	return sorted((report_date(rep), z['_seq'], z['zhibiaosz']) for rep in u['jianyanbg'].values()
		for z in rep['zhibiao'].values() if z['zhibiaobh'] == bh)

def trend(u, rep, z):
	"""1 比上次升高, 2 比上次降低, 3 持平或无上次数据。"""
	me = (report_date(rep), z['_seq'])
	prev = [p for p in series(u, z['zhibiaobh']) if (p[0], p[1]) < me]
	if not prev or prev[-1][2] == z['zhibiaosz']:
		return 3
	return 1 if z['zhibiaosz'] > prev[-1][2] else 2

def fuchazs(rep):
	"""复查指数：超出参考范围的指标所占比例。"""
	zs = list(rep['zhibiao'].values())
	bad = [z for z in zs if not ZBMAP[z['zhibiaobh']]['zuidizhi'] <= z['zhibiaosz'] <= ZBMAP[z['zhibiaobh']]['zuigaozhi']]
	return round(len(bad) / len(zs), 2) if zs else 0.0

def recognise(rep):
	# 识别：上传后首次读取为“识别中”，之后的读取已识别；不是图片的文件识别失败
	if rep['shibiebz'] == 1 and rep['_reads'] >= 1:
		data = FILES.get(rep['tupian'], ('', b''))[1]
		if data[:3] == b'\xff\xd8\xff' or data[:8] == b'\x89PNG\r\n\x1a\n' or data[:4] in (b'GIF8', b'RIFF') or data[:2] == b'BM':
			rep['shibiebz'] = 2
		else:
			rep['shibiebz'], rep['weishibyy'] = 3, '图片无法识别，请重新拍摄上传'
	rep['_reads'] += 1

def report_item(rep):
	return {'jianyanbgid': rep['jianyanbgid'], 'shangchuansj': rep['shangchuansj'], 'tupian': rep['tupian'],
		'shibiebz': rep['shibiebz'], 'fuchazs': fuchazs(rep)}

def zb_item(u, rep, z):
	zd = ZBMAP[z['zhibiaobh']]
	return {'yonghuzbid': z['yonghuzbid'], 'zhibiaobh': zd['zhibiaobh'], 'zhibiaomc': zd['zhibiaomc'],
		'zhibiaosz': z['zhibiaosz'], 'zhibiaodw': z['zhibiaodw'], 'zhibiaoqs': trend(u, rep, z)}

def get_report(u, rid):
	return get_rec(u, 'jianyanbg', rid)

@route('GET', '/yonghu/jianyanbg')
def report_list(r):
	if r.p.get('jianyanbgid'):
		rep = get_report(r.user, r.p['jianyanbgid'])
		recognise(rep)
		return report_item(rep)
	reps = sorted(r.user['jianyanbg'].values(), key=lambda x: (x['shangchuansj'], x['_seq']), reverse=True)
	reps = page(r, reps)
	for rep in reps:
		recognise(rep)
	return [report_item(x) for x in reps]

@route('POST', '/yonghu/jianyanbg')
def report_add(r):
	uri = r.p.get('tupianurl', '')
	if uri not in FILES:
		raise ApiError('图片不存在，请重新上传')
	rep = {'jianyanbgid': new_id('JY'), 'tupian': uri, 'shangchuansj': today(), 'huayanyy': '', 'huayansj': '',
		'shibiebz': 1, 'weishibyy': '', 'zhibiao': {}, '_reads': 0, '_seq': SEQ[0]}
	r.user['jianyanbg'][rep['jianyanbgid']] = rep
	return {'jianyanbgid': rep['jianyanbgid']}

@route('GET', '/yonghu/jianyanbg/([^/]+)')
def report_get(r, rid):
	u, rep = r.user, get_report(r.user, rid)
	recognise(rep)
	d = report_item(rep)
	zs = sorted(rep['zhibiao'].values(), key=lambda z: z['_seq'])
	d.update(huayanyy=rep['huayanyy'], huayansj=rep['huayansj'], weishibyy=rep['weishibyy'],
		jianyanbgzb=[zb_item(u, rep, z) for z in zs], zhidingcs=[], tesefxzb=[])
	# 指定参数：本报告已有的指定指标（客户端把这些名称当作已添加，不再提示添加）
	d['zhidingcs'] = [zb_item(u, rep, z) for bh in u['zhiding'] for z in zs if z['zhibiaobh'] == bh]
	if rep['shibiebz'] in (2, 4):
		# 特色分析指标需购买，此处一律为未购买
		d['tesefxzb'] = [{'shifoumf': 0, 'shifouxygm': 1, 'tuchuxs': t['tuchuxs'], 'yonghuzbid': '',
			'zhibiaobh': t['tesefxzbbh'], 'zhibiaomc': t['zhibiaomc'], 'zhibiaodw': t['zhibiaodw'], 'zhibiaosz': 0}
			for t in SET['tesefx']]
	return d

@route('PUT', '/yonghu/jianyanbg/([^/]+)')
def report_put(r, rid):
	rep = get_report(r.user, rid)
	yy, sj = r.p.get('huayanyy'), r.p.get('huayansj')
	if sj is not None:
		rep['huayansj'] = check_date(sj.strip())
	if yy is not None:
		if len(yy.strip()) > 64:
			raise ApiError('化验医院不超过64个字')
		rep['huayanyy'] = yy.strip()

@route('DELETE', '/yonghu/jianyanbg/([^/]+)')
def report_del(r, rid):
	del_rec(r, 'jianyanbg', rid)

@route('PUT', '/yonghu/jianyanbg/([^/]+)/querenjybg')
def report_confirm(r, rid):
	rep = get_report(r.user, rid)
	if rep['shibiebz'] in (1, 3):
		raise ApiError('报告尚在识别中' if rep['shibiebz'] == 1 else '报告未能识别，无法确认')
	rep['shibiebz'] = 4

@route('POST', '/yonghu/jianyanbg/([^/]+)/zhibiao')
def zb_add(r, rid):
	rep, bh = get_report(r.user, rid), r.p.get('zhibiaobh', '')
	if bh not in ZBMAP:
		raise ApiError('指标不存在')
	if any(z['zhibiaobh'] == bh for z in rep['zhibiao'].values()):
		raise ApiError('该指标已存在')
	z = {'yonghuzbid': new_id('ZB'), 'zhibiaobh': bh, 'zhibiaosz': number(r.p.get('zhibiaoz')),
		'zhibiaodw': r.p.get('zhibiaodw') or ZBMAP[bh]['zhibiaodw'], '_seq': SEQ[0]}
	rep['zhibiao'][z['yonghuzbid']] = z
	return {'yonghuzbid': z['yonghuzbid']}

def get_zb(r, rid, zid):
	z = get_report(r.user, rid)['zhibiao'].get(zid)
	if z is None:
		raise ApiError('指标记录不存在')
	return z

@route('PUT', '/yonghu/jianyanbg/([^/]+)/zhibiao/([^/]+)')
def zb_put(r, rid, zid):
	z = get_zb(r, rid, zid)
	z['zhibiaosz'] = number(r.p.get('zhibiaoz'))
	z['zhibiaodw'] = r.p.get('zhibiaodw') or z['zhibiaodw']

@route('DELETE', '/yonghu/jianyanbg/([^/]+)/zhibiao/([^/]+)')
def zb_del(r, rid, zid):
	get_zb(r, rid, zid)
	del r.user['jianyanbg'][rid]['zhibiao'][zid]

@route('GET', '/yonghu/jianyanbg/([^/]+)/zhibiao/([^/]*)/zhibiaoqs')
def zb_trend(r, rid, zid):
	u, z = r.user, get_zb(r, rid, zid)
	zd = ZBMAP[z['zhibiaobh']]
	# 统计期：本月及之前 11 个月（趋势图的 12 个月）
	t = datetime.date.today()
	m = t.year * 12 + t.month - 1 - 11
	start, end = '%04d%02d01' % (m // 12, m % 12 + 1), t.strftime('%Y%m') + '31'
	pts = [p for p in series(u, zd['zhibiaobh']) if start <= p[0] <= end]
	vals = [p[2] for p in pts]
	drugs = {}
	for x in sorted(u['yongyaojl'].values(), key=lambda x: (x['kaishirq'], x['_seq'])):
		ks, js = x['kaishirq'], x['jiesurq'] or today()
		if ks <= end and js >= start:
			d = drugs.setdefault(x['yaopinbm'] or x['yaopinmc'], {'yaopinbh': x['yaopinbm'], 'yaopinmc': x['yaopinmc'], 'yongyaojl': []})
			d['yongyaojl'].append({'yongyaoksrq': ks, 'yongyaojsrq': js})
	return {'zhibiaobh': zd['zhibiaobh'], 'zhibiaomc': zd['zhibiaomc'], 'zhibiaodw': z['zhibiaodw'],
		'dazhongfw': zd['zuigaozhi'], 'zuidazbz': max(vals + [zd['zuigaozhi']]), 'zuixiaozbz': min(vals + [zd['zuidizhi']]),
		'zhibiaoqslb': [{'yewuShijian': p[0], 'yewuZhibiaoz': p[2]} for p in pts], 'yaopinlb': list(drugs.values())}

@route('POST', '/yonghu/jianyanbg/([^/]+)/tesefxzb')
def tsfx_order(r, rid):
	get_report(r.user, rid)
	bh = r.p.get('zhibiaobh', '')
	if bh not in TSFX:
		raise ApiError('特色分析指标不存在')
	r.user['dingdan'].append({'dingdanh': new_id('DD'), 'jianyanbgid': rid, 'tesefxzbbh': bh, 'sj': today()})
	return {'tesefxzbbh': bh}

@route('PUT', '/yonghu/jianyanbg/([^/]+)/jianyanbgzfhd')
def tsfx_paid(r, rid):
	bh = r.p.get('tesefxzbbh', '')
	if not any(o['jianyanbgid'] == rid and o['tesefxzbbh'] == bh for o in r.user['dingdan']):
		raise ApiError('订单不存在')
	# 只记录客户端报告的支付结果，不据此开通指标
	r.user['zhifu'].append({'jianyanbgid': rid, 'tesefxzbbh': bh, 'zhifujgm': r.p.get('zhifujgm', ''), 'sj': today()})

@route('GET', '/settings/([^/]+)/tesefxzb/([^/]+)')
def tsfx_detail(r, rid, bh):
	get_report(r.user, rid)
	if bh not in TSFX:
		raise ApiError('特色分析指标不存在')
	raise ApiError('该特色分析指标需购买后才能查看')

# ---------------------------------------------------------------- 系统设置与字典
for _path, _key in (('xitongcs', 'xitongcs'), ('jibinlb', 'jibin'), ('bingdujylb', 'bingdujy'),
		('zhengzhuanglb', 'zhengzhuang'), ('yaopinlb', 'yaopin'), ('getZhibiaodwlb', 'danwei')):
	route('GET', '/settings/' + _path, False)(lambda r, _key=_key: SET[_key])

@route('POST', '/settings/updateinfo', False)
def updateinfo(r):
	return SET['banben']

@route('GET', '/settings/tesefxzbjglb', False)
def tsfx_prices(r):
	return [{'shifoumf': 0, 'tesefxzbbh': t['tesefxzbbh'], 'zhibiaodj': t['zhibiaodj'], 'zhibiaomc': t['zhibiaomc'],
		'zhibiaoms': t['zhibiaoms']} for t in SET['tesefx']]

@route('POST', '/settings/zhibiao', False)
def zb_search(r):
	k = r.p.get('guanjianz', '').strip().lower()
	return [{'zhibiaobh': z['zhibiaobh'], 'zhibiaomc': z['zhibiaomc'], 'zhibiaodw': z['zhibiaodw']} for z in ZB
		if k in (z['zhibiaobh'] + z['zhibiaomc'] + z['zhibiaoms']).lower()]

@route('GET', '/settings/zhibiao/([^/]+)', False)
def zb_detail(r, bh):
	if bh not in ZBMAP:
		raise ApiError('指标不存在')
	return {k: ZBMAP[bh][k] for k in ('zhibiaomc', 'zhibiaoms', 'zhibiaodw', 'zuigaozhi', 'zuidizhi')}

# ---------------------------------------------------------------- 知识库
def article(a):
	return {k: a[k] for k in ('wenzhangid', 'biaoti', 'zuozhe', 'shangchuansj')}

@route('POST', '/zhishiku', False)
def kb_list(r):
	k, lm = r.p.get('guanjianz', '').strip(), intp(r.p.get('lanmubh'), -1)
	arts = [a for a in KB['wenzhang'] if (lm < 0 or a['lanmubh'] == lm)
		and (not k or k in a['guanjianz'] or k in a['biaoti'] or any(k in s for s in a['neirong']))]
	return [article(a) for a in page(r, sorted(arts, key=lambda a: a['shangchuansj'], reverse=True))]

@route('GET', '/zhishiku/guanjianzlb', False)
def kb_keywords(r):
	return KB['guanjianz']

@route('GET', '/zhishiku/lanmulb', False)
def kb_columns(r):
	return KB['lanmu']

def get_article(wid):
	if wid not in ARTS:
		raise ApiError('文章不存在')
	return ARTS[wid]

@route('GET', '/zhishiku/zhishikuxq/([^/]+)', False)
def kb_detail(r, wid):
	return article(get_article(wid))

def html(title, body):
	return ('text/html;charset=UTF-8', '<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" '
		'content="width=device-width,initial-scale=1"><title>%s</title></head><body>%s</body></html>' % (title, body))

@route('GET', '/zhishiku/([^/]+)', None)
def kb_page(r, wid):
	a = ARTS.get(wid)
	if a is None:
		return html('文章不存在', '<p>文章不存在</p>'), 404
	d = a['shangchuansj']
	return html(a['biaoti'], '<h2>%s</h2><p>%s　%s-%s-%s</p>%s' % (a['biaoti'], a['zuozhe'], d[:4], d[4:6], d[6:],
		''.join('<p>%s</p>' % s for s in a['neirong'])))

# ---------------------------------------------------------------- 医院与医生
def distance(lat1, lon1, lat2, lon2):
	rad = math.radians
	a = math.sin(rad(lat2 - lat1) / 2) ** 2 + math.cos(rad(lat1)) * math.cos(rad(lat2)) * math.sin(rad(lon2 - lon1) / 2) ** 2
	return 2 * 6371000 * math.asin(math.sqrt(a))

@route('GET', '/yiyuan', False)
def hospitals(r):
	try:
		lat, lon = float(r.p['weidu']), float(r.p['jingdu'])
	except (KeyError, ValueError):
		lat = lon = math.nan
	if not math.isfinite(lat + lon):
		lat, lon = 39.915, 116.404  # 未定位时按北京市中心
	keys = ('yiyuanbh', 'yiyuanmc', 'yiyuandj', 'lianxidh', 'jingdu', 'weidu', 'shifoutj', 'tupianuri')
	hs = [dict({k: h[k] for k in keys}, juli=round(distance(lat, lon, h['weidu'], h['jingdu']))) for h in YY['yiyuan']]
	hs = sorted((h for h in hs if h['juli'] <= 50000), key=lambda h: h['juli'])
	return page(r, hs) if r.p.get('shifoufy') == '1' else hs

def get_hosp(bh):
	if bh not in HOSP:
		raise ApiError('医院不存在')
	return HOSP[bh]

@route('GET', '/yiyuan/([^/]+)', False)
def hospital(r, bh):
	h = get_hosp(bh)
	return {k: h[k] for k in ('yiyuanbh', 'yiyuanmc', 'yiyuandj', 'lianxidh', 'yiyuandz', 'yiyuanjj', 'tupianuri')}

def doctor(d):
	return {'yishengbh': d['yishengbh'], 'yishengzc': d['yishengzc'], 'yishengmc': d['yishengmc'], 'tupian': d['tupian'],
		'yiyuanmc': HOSP[d['yiyuanbh']]['yiyuanmc'], 'suoshuks': d['suoshuks'], 'shanchang': d['shanchang'], 'jianjie': d['jianjie']}

def my_doctor(d):
	return {'yishengbh': d['yishengbh'], 'yishengzc': d['yishengzc'], 'yishengxm': d['yishengmc'], 'tupian': d['tupian'],
		'shanchang': d['shanchang'], 'yiyuanbh': d['yiyuanbh']}

@route('GET', '/yisheng', False)
def doctors(r):
	get_hosp(r.p.get('yiyuanbh', ''))
	return [doctor(d) for d in YY['yisheng'] if d['yiyuanbh'] == r.p['yiyuanbh']]

def get_doc(bh):
	if bh not in DOCS:
		raise ApiError('医生不存在')
	return DOCS[bh]

@route('GET', '/yisheng/([^/]+)', False)
def doctor_get(r, bh):
	return doctor(get_doc(bh))

@route('GET', '/wodeys')
def my_doctors(r):
	return [my_doctor(DOCS[bh]) for bh in reversed(r.user['wodeys'])]

@route('POST', '/wodeys')
def my_doctor_add(r):
	bh = r.p.get('yishengbh', '')
	get_doc(bh)
	if bh in r.user['wodeys']:
		raise ApiError('此医生已经添加过了')
	r.user['wodeys'].append(bh)

@route('DELETE', '/wodeys/([^/]+)')
def my_doctor_del(r, bh):
	if bh not in r.user['wodeys']:
		raise ApiError('该医生不在我的医生中')
	r.user['wodeys'].remove(bh)

@route('POST', '/wodeys/yishenglb')
def doctor_search(r):
	k = r.p.get('guanjianz', '').strip()
	ds = [d for d in YY['yisheng'] if not k or any(k in s for s in (d['yishengmc'], d['suoshuks'], d['shanchang'],
		d['yishengzc'], HOSP[d['yiyuanbh']]['yiyuanmc']))]
	return [my_doctor(d) for d in page(r, ds)]

@route('POST', '/wodeys/yishengda')
def doctor_submit(r):
	keys = ('yishengmc', 'lianxidh', 'yiyuan', 'keshi', 'zhicheng', 'beizhu')
	b = r.obj()
	rec = {k: str(b.get(k) or '').strip() for k in keys}
	if not all(rec[k] for k in keys[:4]):
		raise ApiError('请填写完整信息')
	if not rec['lianxidh'].isdigit():
		raise ApiError('电话只能填写数字')
	rec['sj'] = today()
	r.user['yishengda'].append(rec)

# ---------------------------------------------------------------- 文件与网页
@route('POST', '/files')
def upload(r):
	part = r.multipart().get('wenjian')
	if not part or not part[1]:
		raise ApiError('没有上传文件')
	ext = os.path.splitext(part[0])[1].lower()
	uri = secrets.token_hex(12) + (ext if re.match(r'^\.[a-z0-9]{1,5}$', ext) else '')
	FILES[uri] = (mimetypes.guess_type(uri)[0] or 'application/octet-stream', part[1])
	return {'uri': uri}

@route('GET', '/files(?:/[^/]*)?', None)
def download(r):
	uri = r.p.get('uri') or r.path.rsplit('/', 1)[-1]
	if uri not in FILES:
		return ('text/plain;charset=UTF-8', 'not found'), 404
	return FILES[uri]

@route('GET', '(/[A-Za-z0-9_.-]+)', None)
def pages(r, name):
	if name not in SET['yemian']:
		return html('页面不存在', '<p>页面不存在</p>'), 404
	return html('', SET['yemian'][name])

# ---------------------------------------------------------------- HTTP
class Req(object):
	def __init__(self, path, p, body, ctype):
		self.path, self.p, self.body, self.ctype, self.user = path, p, body, ctype, None

	def obj(self, kind=dict):
		try:
			o = json.loads(self.body.decode('utf-8'))
		except ValueError:
			o = None
		if not isinstance(o, kind):
			raise ApiError('请求数据格式错误')
		return o

	def multipart(self):
		m = re.search(r'boundary="?([^";]+)"?', self.ctype)
		if not m:
			raise ApiError('请求数据格式错误')
		parts = {}
		for chunk in self.body.split(b'--' + m.group(1).encode('latin-1'))[1:]:
			head, _, data = chunk.partition(b'\r\n\r\n')
			name = re.search(rb'name="([^"]*)"', head)
			if name:
				fn = re.search(rb'filename="([^"]*)"', head)
				parts[name.group(1).decode('utf-8', 'replace')] = (
					fn.group(1).decode('utf-8', 'replace') if fn else '', data[:-2] if data.endswith(b'\r\n') else data)
		return parts

class Handler(BaseHTTPRequestHandler):
	protocol_version = 'HTTP/1.1'
	server_version = 'ris-stub/1.0'

	def log_request(self, code='-', size='-'):
		sys.stderr.write('%s %s %s\n' % (self.command, urlsplit(self.path).path, code))

	def read_body(self):
		if 'chunked' in self.headers.get('Transfer-Encoding', '').lower():
			out = b''
			while True:
				n = int(self.rfile.readline().split(b';')[0].strip() or b'0', 16)
				if n == 0:
					while self.rfile.readline() not in (b'\r\n', b'\n', b''):
						pass
					return out
				out += self.rfile.read(n)
				self.rfile.readline()
		n = int(self.headers.get('Content-Length') or 0)
		return self.rfile.read(n) if n > 0 else b''

	def dispatch(self):
		u = urlsplit(self.path)
		body, ctype = self.read_body(), self.headers.get('Content-Type', '')
		p = dict(parse_qsl(u.query, keep_blank_values=True))
		if 'x-www-form-urlencoded' in ctype and body:
			p.update(parse_qsl(body.decode('utf-8', 'replace'), keep_blank_values=True))
		path = unquote(u.path).rstrip('/')
		req, code = Req(path, p, body, ctype), 200
		try:
			for method, rx, auth, fn in ROUTES:
				m = rx.match(path) if method == self.command else None
				if m:
					break
			else:
				raise ApiError('接口不存在', 404)
			with LOCK:
				req.user = check_token(p.get('token'), auth)
				out = fn(req, *m.groups())
			if isinstance(out, tuple) and isinstance(out[1], int):
				out, code = out
		except ApiError as e:
			out, code = {'status': e.status, 'message': e.message}, 404 if e.status == 404 else 400
		except Exception:
			traceback.print_exc()
			out, code = {'status': 500, 'message': '服务器内部错误'}, 400
		if out is None:
			ctype, data = JSON_CT, b''
		elif isinstance(out, tuple):
			ctype, data = out
		else:
			ctype, data = JSON_CT, json.dumps(clean(out), ensure_ascii=False)
		data = data.encode('utf-8') if isinstance(data, str) else data
		self.send_response(code)
		self.send_header('Content-Type', ctype)
		self.send_header('Content-Length', str(len(data)))
		self.end_headers()
		self.wfile.write(data)

	do_GET = do_POST = do_PUT = do_DELETE = dispatch

def main():
	global EXPIRES
	ap = argparse.ArgumentParser(description=__doc__)
	ap.add_argument('--host', default='127.0.0.1', help='loopback address to listen on')
	ap.add_argument('--http-port', type=int, default=80)
	ap.add_argument('--https-port', type=int, default=443)
	ap.add_argument('--expires', type=int, default=EXPIRES, help='session lifetime in seconds')
	a = ap.parse_args()
	EXPIRES = max(a.expires, 1)
	net = os.path.join(HERE, '..', 'net')
	http = ThreadingHTTPServer((a.host, a.http_port), Handler)
	https = ThreadingHTTPServer((a.host, a.https_port), Handler)
	ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
	ctx.load_cert_chain(os.path.join(net, 'upload.example.pem'), os.path.join(net, 'upload.example.key'))
	https.socket = ctx.wrap_socket(https.socket, server_side=True, do_handshake_on_connect=False)
	threading.Thread(target=https.serve_forever, daemon=True).start()
	print('ris-stub listening on http://%s:%d and https://%s:%d' % (a.host, a.http_port, a.host, a.https_port), flush=True)
	try:
		http.serve_forever()
	except KeyboardInterrupt:
		pass

if __name__ == '__main__':
	main()
