#!/usr/bin/env python3
"""Stand-in server for every network call of the app, for local runs and tests.

It stands in for the app's ordering back end (the PHP form API `.../index.php/api/<name>` and the
JSON order API `/order/...`, `/auth/refresh`), the Clover key/token host (`getEcommKey`,
`cloverCall`, `/clover/api-key`) and Google geocoding (`/maps/api/geocode/json`).
Python 3 standard library only. Run: python3 stubs/server.py PORT  (listens on 127.0.0.1:PORT).
State is loaded from stubs/data/*.json at start and kept in memory; the data files are never
written. Requests are routed on the end of the path (the API method name), never on the host.
Form calls answer {"msg", "desc"}; order calls answer {"_success", "_data" | "_error"}.
To add an endpoint: write a function f(p, h, seg) returning a dict, and add one line to ROUTES.
p = form/query/JSON-body parameters, h = request headers, seg = path segments.
"""
import base64, datetime, hashlib, json, os, secrets, sys, urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')
APP, MENU, USERS, KEY = (json.load(open(os.path.join(DATA, n + '.json'))) for n in ('app', 'menu', 'users', 'clover_key'))
LOCS = {l['ntwkid']: dict(APP['locationDefaults'], **l) for l in APP['locations']}
BIZ = {b['businessid']: b for b in APP['businesses']}
TOKENS = {}                      # payment source tokens this server issued -> card info
SESSION = {'userid': None}       # last user seen logging in (calls that send no user id)
PRIVATE = ('menuId', 'taxRate', 'minOrderAmt', 'tenders', 'orderTypes')   # location keys kept server-side


# ---------- helpers ----------
def ok(desc, **kw): return dict(msg='success', desc=desc, **kw)
def fail(desc='failure'): return {'msg': 'failure', 'desc': desc}
def good(data): return {'_success': True, '_data': data}
def bad(error): return {'_success': False, '_error': error}
def js(x): return json.dumps(x)   # "desc" sent as a JSON string where the app re-parses getString("desc")
def cents(v): return int(round(float(v or 0)))
def money(c): return '%.2f' % (c / 100.0)
def ids(v): return [s.strip() for s in str(v or '').strip('[]').split(',') if s.strip()]


def user(userid=None, **kw):
    for u in USERS['users']:
        if (userid is not None and u['userid'] == str(userid)) or any(u.get(k) == v for k, v in kw.items()):
            return u


def user_by_email(email):
    return next((u for u in USERS['users'] if u['email'].lower() == str(email or '').strip().lower()), None)


def expired(year, month):
    today = datetime.date.today()
    return (int(year), int(month)) < (today.year, today.month)


def user_of(p, h):
    """The calling user: a userid/userID parameter, else the bearer token, else None."""
    uid = p.get('userid') or p.get('userID')
    if uid:
        return user(uid)
    auth = h.get('Authorization', '')
    return user(token=auth[7:]) if auth.startswith('Bearer ') and len(auth) > 7 else None


def session_user(p, h):
    return user_of(p, h) or user(SESSION['userid'])


def public_loc(l):
    return {k: v for k, v in l.items() if k not in PRIVATE}


def menu_of(ntwkid):
    return MENU['menus'].get(LOCS[ntwkid]['menuId'], []) if ntwkid in LOCS else []


def index_menu(items):
    """Every priced thing in a menu (items, sizes, modifiers, modifier price levels) by its id."""
    idx = {}
    def walk(o, parent=''):
        if isinstance(o, dict):
            name = o.get('cleanName') or ('%s - %s' % (parent, o.get('name')) if 'dbID' in o and parent else o.get('name')) or parent
            for k in ('dbMenuItemID', 'dbModID', 'dbID'):
                if o.get(k) and 'price_per_unit' in o:
                    idx.setdefault(str(o[k]), {'price': cents(o['price_per_unit']), 'name': name,
                                               'alt': [cents(l['price_per_unit']) for l in o.get('price_levels', [])] if o.get('modPriceLevels') else []})
            for v in o.values():
                walk(v, name)
        elif isinstance(o, list):
            for v in o:
                walk(v, parent)
    walk(items)
    return idx


def encode_polyline(points):
    """Google's encoded polyline algorithm (what PolyUtil.decode reads)."""
    out, plat, plng = [], 0, 0
    for lat, lng in points:
        for v, prev in ((int(round(lat * 1e5)), plat), (int(round(lng * 1e5)), plng)):
            d = v - prev
            d = ~(d << 1) if d < 0 else d << 1
            while d >= 0x20:
                out.append(chr((0x20 | (d & 0x1f)) + 63))
                d >>= 5
            out.append(chr(d + 63))
        plat, plng = int(round(lat * 1e5)), int(round(lng * 1e5))
    return ''.join(out)


def oaep_decrypt(b64):
    """RSA/None/OAEPWithSHA1AndMGF1Padding decryption with the private key in data/clover_key.json."""
    n, d = int(KEY['n'], 16), int(KEY['d'], 16)
    k, hl = (n.bit_length() + 7) // 8, 20
    em = pow(int.from_bytes(base64.b64decode(b64), 'big'), d, n).to_bytes(k, 'big')
    mgf = lambda seed, ln: b''.join(hashlib.sha1(seed + i.to_bytes(4, 'big')).digest() for i in range(ln // hl + 1))[:ln]
    xor = lambda a, b: bytes(x ^ y for x, y in zip(a, b))
    seed = xor(em[1:1 + hl], mgf(em[1 + hl:], hl))
    db = xor(em[1 + hl:], mgf(seed, k - hl - 1))
    if em[0] != 0 or db[:hl] != hashlib.sha1(b'').digest():
        raise ValueError('bad padding')
    rest = db[hl:].lstrip(b'\0')
    return rest[1:].decode() if rest[:1] == b'\x01' else None


def pakms(location_id):
    return 'pakms_' + hashlib.sha1(str(location_id).encode()).hexdigest()[:16]


# ---------- offers and totals ----------
def order_type(ot_id):
    return next((o for o in APP['orderTypes'] if o['dbID'] == str(ot_id)), None) if ot_id else None


def cart_subtotal(lines, idx):
    sub, items = 0, set()
    for li in lines or []:
        iid = str(li.get('menuItemId'))
        items.add(iid)
        price = cents(li.get('price')) if iid not in idx or cents(li.get('price')) in idx[iid]['alt'] else idx[iid]['price']
        for m in li.get('modifiers') or []:
            price += idx.get(str(m.get('modifierId')), {'price': 0})['price'] * max(int(m.get('quantity') or 1), 1)
        sub += price * max(int(li.get('quantity') or 1), 1)
    return sub, items


def check_offer(o, ntwkid, ot_id, lines, sub, items):
    """validityMarkers of an offer against a cart; an empty location/order type/cart is not checked."""
    ot = order_type(ot_id)
    return {'location': not ntwkid or not o.get('locations') or ntwkid in o['locations'],
            'orderType': not ot or not o.get('orderType') or o['orderType'] == ot['orderType'],
            'orderMin': not lines or sub >= o.get('minOrderAmount', 0),
            'item': not lines or not o.get('itemId') or o['itemId'] in items}


def offer_discount(o, sub, idx):
    if o['kind'] == 'percent':
        return int(round(sub * o['value'] / 100.0))
    if o['kind'] == 'item':
        return idx.get(o['itemId'], {'price': 0})['price']
    return min(cents(o['value']), sub)


def offer_by_id(oid):
    return next((o for o in APP['offers'] if o['id'] == str(oid)), None)


def totals(p):
    """Cart totals in cents, from the location's menu prices, tax rate, zone fee, offer and tip."""
    ntwkid = str(p.get('locationId') or '')
    loc = LOCS.get(ntwkid)
    if not loc:
        return None, 'Unknown location'
    idx = index_menu(menu_of(ntwkid))
    lines = p.get('lineItems') or []
    sub, items = cart_subtotal(lines, idx)
    disc, dname = 0, ''
    for oid in (p.get('promoDiscountIds') or []) + (p.get('loyaltyDiscountIds') or []):
        o = offer_by_id(oid)
        if o and all(check_offer(o, ntwkid, p.get('orderTypeId'), lines, sub, items).values()):
            disc, dname = min(offer_discount(o, sub, idx), sub), o['description']
    fee = {'name': '', 'amount': 0}
    zone = next((z for z in APP['zones'] if z['dZoneID'] == str(p.get('zoneId')) and z['ntwkid'] == ntwkid), None) if p.get('zoneId') else None
    if zone:
        free = cents(float(zone.get('MinFreeDeliveryAmt') or 0) * 100)
        fee = {'name': 'Delivery Fee', 'amount': 0 if free and sub >= free else cents(float(zone['DeliveryFee']) * 100)}
    tax = int(round((sub - disc) * float(loc['taxRate'])))
    tipd = p.get('tip') or {}
    tip = cents(tipd['flat']) if 'flat' in tipd else int(round((sub - disc) * float(tipd.get('percent') or 0) / 100.0))
    t = {'subTotal': sub, 'tax': tax, 'tip': tip, 'fee': fee, 'discount': {'name': dname, 'amount': disc, 'auto': False},
         'total': sub - disc + tax + fee['amount'] + tip}
    if sub < int(loc.get('minOrderAmt') or 0):
        t['minOrderAmt'] = int(loc['minOrderAmt'])
    return t, None


def offer_out(o, markers):
    """An offer as the app's createUserOffers reads it."""
    names = [{'locationName': LOCS[i]['loc_shortName'], 'businessLocation': LOCS[i]['businesslocation']} for i in o.get('locations', []) if i in LOCS]
    out = {'id': o['id'], 'description': o['description'], 'longDescription': o.get('longDescription', ''), 'image': o.get('image', ''),
           'orderType': o.get('orderType', ''), 'minOrderAmount': o.get('minOrderAmount', 0), 'valid': all(markers.values()),
           'validityMarkers': markers, 'offerLocationMappings': names}
    if o.get('expirationDate'):
        out['expirationDate'] = o['expirationDate']
    return out


# ---------- form API (msg/desc) ----------
def pull_order_now_options(p, h, seg):
    want = ids(p.get('ntwkIDs'))
    now = datetime.datetime.now().strftime('%H:%M:%S')
    rows = [dict(BIZ[l['businessid']], **dict(public_loc(l), dbTime=now)) for i, l in LOCS.items() if not want or i in want]
    return ok(rows, constants=APP['constants'])


def pull_menu_items(p, h, seg):
    items = [i for i in menu_of(p.get('ntwkid')) if p.get('pullOutOfStock') == '1' or i.get('in_stock', True)]
    return ok(items) if p.get('ntwkid') in LOCS else fail([])


def pull_upsell_data(p, h, seg):
    loc = LOCS.get(p.get('ntwkID'))
    return ok(js(MENU['upsells'].get(loc['menuId'], []) if loc else []))


def pull_tenders(p, h, seg):
    loc = LOCS.get(p.get('newtIndy'))
    return ok(js([t for t in APP['tenders'] if loc and t['tenderID'] in loc['tenders']]))


def pull_custom_order_types(p, h, seg):
    loc = LOCS.get(p.get('newtIndy'))
    return ok(js([o for o in APP['orderTypes'] if loc and o['dbID'] in loc['orderTypes']]))


def get_location_hours(p, h, seg):
    want = ids(p.get('ntwkids'))
    return ok(js([r for r in APP['hours'] if r['ntwkid'] in want]))


def pull_delivery_zones(p, h, seg):
    want = ids(p.get('ntwkIDs'))
    zones = [dict({k: v for k, v in z.items() if k != 'points'}, polygonString=encode_polyline(z['points']))
             for z in APP['zones'] if z['ntwkid'] in want]
    return ok(js(zones))


def get_saved_addresses(p, h, seg):
    u = session_user(p, h)
    return ok(js(u['addresses'] if u else []))


def get_saved_vehicles(p, h, seg):
    u = session_user(p, h)
    return ok(js(u['vehicles'] if u else []))


def get_zip_code_info(p, h, seg):
    z = APP['zips'].get(p.get('zip', ''))
    return ok(js(z)) if z else fail(js({}))


def pull_user_methods(p, h, seg):
    u = user_of(p, h)
    return ok(u['cards']) if u else fail([])


def remove_payment_method(p, h, seg):
    for u in USERS['users']:
        for c in u['cards']:
            if c['methodID'] == p.get('methodID'):
                u['cards'].remove(c)
                return ok('removed')
    return fail('not found')


def pull_user_order_name_and_num(p, h, seg):
    u = user_of(p, h)
    return ok([{'orderName': u['firstName'] + ' ' + u['lastName'], 'callBackNum': u['phone']}]) if u else fail([])


def pull_user_notifications(p, h, seg):
    u = user_of(p, h)
    return ok(u['notifications']) if u else fail([])


def mark_offers_as_read(p, h, seg):
    u = user_of(p, h)
    if not u:
        return fail()
    u['newOfferCt'] = 0
    return ok('marked')


def pull_custom_loyalty_rewards(p, h, seg):
    return ok(APP['loyaltyRewards'])


def get_ecomm_key(p, h, seg):
    return ok(KEY['publicKey'], prefix=KEY['prefix'])


def clover_call(p, h, seg):
    if p.get('subString1') != 'getSourceToken':            # PAKMS key request (SelectFoodActivity)
        return ok(js({'apiAccessKey': pakms(p.get('locationID'))}))
    try:
        card = json.loads(p.get('data') or '{}')['card']
        need = ('encrypted_pan', 'exp_month', 'exp_year', 'last4', 'first6', 'cvv')
        if any(card.get(k) in (None, '') for k in need):
            return ok(js({'error': {'code': 'missing'}}))
        pan = (oaep_decrypt(card['encrypted_pan']) or '')
        pan = pan[len(KEY['prefix']):] if pan.startswith(KEY['prefix']) else ''
    except (ValueError, KeyError, TypeError):
        return ok(js({'error': {'code': 'invalid_request'}}))
    if not pan.isdigit() or not pan.startswith(str(card['first6'])) or not pan.endswith(str(card['last4'])):
        return ok(js({'error': {'code': 'incorrect_number'}}))
    if expired(card['exp_year'], card['exp_month']):
        return ok(js({'error': {'code': 'expired_card'}}))
    tok = 'clv_' + secrets.token_hex(8)
    TOKENS[tok] = {'used': False}
    return ok(js({'id': tok}))


# ---------- adding cards (PAY) ----------
CARD_KEYS = ('cleanCardType', 'cleanFullName', 'cleanLast4', 'cleanExDate', 'cvv', 'cardZip', 'cardAddress', 'cardCity',
             'cardState', 'location', 'rawCode', 'last4', 'keyset', 'salt', 'ntwkid')
SQUARE = {}                      # Square cards created from card-entry nonces, by card id ('_user' once vaulted)
BRANDS = {'VISA': 'Visa', 'MASTERCARD': 'MasterCard', 'AMERICAN_EXPRESS': 'Amex', 'DISCOVER': 'Discover'}


def add_payment_method(p, h, seg):
    """A logged-in user's card (number in AES pieces the app keeps the keys of); pullUserMethods lists it first."""
    u = user_of(p, h)
    if not u or any(not p.get(k) for k in ('rawCode', 'last4', 'keyset', 'salt', 'cleanLast4', 'cleanExDate')):
        return fail('incomplete card')
    card = dict({k: p.get(k, '') for k in CARD_KEYS}, methodID='pm-%s-%s' % (u['userid'], secrets.token_hex(4)),
                token='tok_' + secrets.token_hex(8), squareVaulted=False)
    u['cards'].insert(0, card)
    return ok({'methodID': card['methodID'], 'token': card['token']})


def square_out(c):
    return {k: v for k, v in c.items() if not k.startswith('_')}


def square_create_card(p, h, seg):
    """Square's CreateCard for a card-entry nonce; the card id is the source token pay accepts."""
    try:
        month, year = int(p.get('expMonth')), int(p.get('expYear'))
    except (TypeError, ValueError):
        return fail('invalid card')
    if not str(p.get('nonce', '')).startswith('cnon:') or p.get('ntwkid') not in LOCS or expired(year, month):
        return fail('invalid card')
    cid = 'ccof:' + secrets.token_hex(8)
    SQUARE[cid] = {'id': cid, 'methodID': cid, 'token': cid, 'rawCode': cid, 'cleanCardType': BRANDS.get(p.get('cardBrand'), 'Other'),
                   'cleanLast4': p.get('last4', ''), 'cleanExDate': '%02d/%02d' % (month, year % 100), 'cardZip': p.get('postalCode', ''),
                   'ntwkid': p['ntwkid'], 'location': LOCS[p['ntwkid']]['loc_shortName'], 'squareVaulted': False}
    TOKENS[cid] = {'used': False, 'onFile': True}
    return ok(square_out(SQUARE[cid]))


def square_vault_card(p, h, seg):
    u, c = user_of(p, h), SQUARE.get(p.get('cardId'))
    if not u or not c or c.get('_user', u['userid']) != u['userid']:
        return fail('card not found')
    c.update(_user=u['userid'], squareVaulted=True)
    return ok('vaulted')


def square_pull_cards(p, h, seg):
    u = user_of(p, h)
    return ok([square_out(c) for c in SQUARE.values() if u and c.get('_user') == u['userid']]) if u else fail([])


def square_remove_card(p, h, seg):
    u, c = user_of(p, h), SQUARE.get(p.get('token'))
    if not u or not c or c.get('_user') != u['userid'] or c['ntwkid'] != p.get('ntwkid'):
        return fail('card not found')
    del SQUARE[c['id']]
    TOKENS.pop(c['id'], None)
    return ok('removed')


# ---------- JSON API ----------
def clover_api_key(p, h, seg):
    loc = LOCS.get(p.get('locationId'))
    return good({'apiAccessToken': pakms(loc['posLocationID'])}) if loc else bad('Unknown location')


def auth_refresh(p, h, seg):
    u = user(refreshToken=p.get('refreshToken'))
    if not u:
        return bad('Invalid refresh token')
    u['token'] = secrets.token_hex(16)
    return {'accessToken': u['token'], 'refreshToken': u['refreshToken']}


def order_totals(p, h, seg):
    t, e = totals(p)
    return good(t) if t else bad(e)


def promo_code(p, h, seg):
    o = next((o for o in APP['offers'] if o.get('code', '').lower() == str(p.get('promoCode', '')).lower() and o.get('code')), None)
    if not o:
        return bad('Invalid promo: code;')
    ntwkid = str(p.get('locationId') or '')
    idx = index_menu(menu_of(ntwkid))
    sub, items = cart_subtotal(p.get('lineItems'), idx)
    marks = check_offer(o, ntwkid, p.get('orderTypeId'), p.get('lineItems') or [{}], sub, items)   # an empty cart is checked too
    failed = [k for k in ('location', 'orderType', 'item', 'orderMin') if not marks[k]]
    if failed:
        return bad('Invalid promo: %s;' % failed[0])
    t, e = totals(dict(p, promoDiscountIds=[o['id']], loyaltyDiscountIds=[]))
    return good({'totals': good(t), 'businessOffer': {'id': o['id'], 'description': o['description']}}) if t else bad(e)


def validate_user_offers(p, h, seg):
    u = session_user(p, h)
    if not u:
        return []
    ntwkid = str(p.get('locationId') or '')
    idx = index_menu(menu_of(ntwkid)) if ntwkid in LOCS else {}
    sub, items = cart_subtotal(p.get('lineItems'), idx)
    mine = [offer_by_id(o['id']) for o in u['offers']]
    return [offer_out(o, check_offer(o, ntwkid, p.get('orderTypeId'), p.get('lineItems'), sub, items)) for o in mine if o]


def create_order(p, h, seg):
    t, e = totals(p)
    if not t:
        return bad(e)
    if not p.get('lineItems'):
        return bad('Your cart is empty.')
    gc = p.get('giftCardNumber')
    if gc and APP['giftCards'].get(gc, 0) < t['total']:
        return bad({'balance': money(APP['giftCards'].get(gc, 0)), 'message': 'The gift card balance does not cover this order.'})
    u = user_of(p, h)
    USERS['orders'].append({'orderId': str(USERS['nextOrderId']), 'userid': u['userid'] if u else None,
                            'ntwkid': str(p['locationId']), 'orderDateTime': datetime.datetime.now().strftime('%Y-%m-%d %H:%M:%S'),
                            'contactInfo': p.get('contactInfo') or {}, 'tenderId': str(p.get('tenderId', '')),
                            'lineItems': p['lineItems'], 'totals': t, 'paid': False})
    USERS['nextOrderId'] += 1
    return good({'orderId': USERS['orders'][-1]['orderId']})


def pay_order(p, h, seg):
    o = next((o for o in USERS['orders'] if o['orderId'] == seg[-2]), None)
    if not o:
        return bad('Order not found.')
    if o['paid']:
        return bad({'error': {'code': 'order_already_paid', 'message': 'Order already paid'}})
    due, data = o['totals']['total'], {}
    if p.get('giftCardNumber'):
        gc = p['giftCardNumber']
        if gc not in APP['giftCards']:
            return bad({'error': {'code': 'incorrect_number', 'message': 'Unknown gift card'}})
        if APP['giftCards'][gc] < due:
            return bad({'error': {'code': 'card_declined', 'message': 'DECLINED: Over limit / Insufficient funds.'}})
        APP['giftCards'][gc] -= due
        data['giftCardBalance'] = money(APP['giftCards'][gc])
    elif p.get('paymentSourceToken'):
        tok = TOKENS.get(p['paymentSourceToken'])
        if not tok:
            return bad({'error': {'code': 'resource_missing', 'message': 'Unknown payment source'}})
        if tok['used']:
            return bad({'error': {'code': 'token_already_used', 'message': 'Token already used'}})
        tok['used'] = not tok.get('onFile')         # a Square card on file pays again
    elif next((t['type'] for t in APP['tenders'] if t['tenderID'] == o.get('tenderId')), '') != 'cash':   # cash is paid at the store
        return bad({'error': {'code': 'missing', 'message': 'No payment source'}})
    o['paid'] = True
    u = user(o['userid']) if o['userid'] else None
    if u:
        u['wallet'] += o['totals']['subTotal'] // 100 * APP['pointsPerDollar']
    data['posOrderId'] = 'POS-' + o['orderId']
    return good(data)


def pull_order_history(p, h, seg):
    u = user_of(p, h)
    if not u:
        return fail([])
    rows = []
    for o in (o for o in USERS['orders'] if o['userid'] == u['userid'] and o['ntwkid'] in LOCS):
        loc = LOCS[o['ntwkid']]
        idx = index_menu(menu_of(o['ntwkid']))
        base = dict(public_loc(loc), businessname=BIZ[loc['businessid']]['businessname'], orderID=o['orderId'],
                    orderDateTime=o['orderDateTime'], orderName=o['contactInfo'].get('name', ''), callBackNum=o['contactInfo'].get('phone', ''), hsLocName='')
        for n, li in enumerate(o['lineItems']):
            it = idx.get(str(li.get('menuItemId')), {'name': '', 'cat': ''})
            rows.append(dict(base, subOrderID=str(n), isModifier='0', item=it['name'], comment=li.get('comment', ''),
                             menuItemID=str(li.get('menuItemId')), quantity=str(li.get('quantity', 1)), CatStart='', CatCutoff=''))
            for m in li.get('modifiers') or []:
                mi = idx.get(str(m.get('modifierId')), {'name': '', 'price': 0})
                rows.append(dict(base, subOrderID=str(n), isModifier='1', modifierID=str(m.get('modifierId')),
                                 item=m.get('parentName') or mi['name'], priceLevelDesc=m.get('priceLevelDesc', ''),
                                 quantity=str(m.get('quantity', 1)), price=mi['price'] / 100.0, posModID=str(m.get('modifierId')),
                                 subOrderID2=str(m.get('subOrderId2', '')), subOrderID3=str(m.get('subOrderId3', '')),
                                 isDefault='1' if m.get('isDefault') else '0'))
    return ok(rows)


def geocode(p, h, seg):
    q = ' '.join(str(p.get('address', '')).lower().replace(',', ' ').split())
    hit = next((a for a in APP['geocode'] if ' '.join(a['street'].lower().split()) in q), None)
    return {'results': [{'geometry': {'location': {'lat': float(hit['lat']), 'lng': float(hit['lng'])}}}] if hit else []}


# ---------- log in, user details, profile (LoginActivity, MapsActivity, UpdateProfileActivity) ----------
def user_out(u):
    return {k: u[k] for k in ('userid', 'email', 'firstName', 'lastName', 'phone', 'wallet', 'newOfferCt', 'token', 'refreshToken')}


def user_login(p, h, seg):
    u = user_by_email(p.get('email'))
    if not u or u['password'] != p.get('password'):
        return fail('Invalid e-mail or password.')
    SESSION['userid'] = u['userid']
    return ok(user_out(u))


def pull_user_details(p, h, seg):
    u = user_of(p, h)
    return ok(user_out(u)) if u else fail('Unknown user.')


def update_user_profile(p, h, seg):
    u = user(p.get('userid'))
    if not u or p.get('token') != u['token']:
        return fail('Not logged in.')
    if any(not str(p.get(k, '')).strip() for k in ('firstName', 'lastName', 'email', 'phone')):
        return fail('Every field is required.')
    u.update({k: p[k].strip() for k in ('firstName', 'lastName', 'email', 'phone')})
    return ok(user_out(u))


# ---------- loyalty screens (VoucherActivity, ScanViewActivity, ForgotToScanActivity, BalanceTransferActivity) ----------
def redeem_loyalty_reward(p, h, seg):
    u, r = user_of(p, h), next((r for r in APP['loyaltyRewards'] if r['id'] == p.get('rewardID')), None)
    if not u or not r:
        return fail('Unknown reward.')
    if r['ptCost'] > u['wallet']:
        return fail('You need more POINTS to redeem this reward.')
    u['wallet'] -= r['ptCost']
    return ok({'wallet': u['wallet'], 'code': 'V-' + secrets.token_hex(4).upper()})


def pull_loyalty_code(p, h, seg):
    u = user_of(p, h)
    return ok({'code': 'LC' + hashlib.sha1(u['userid'].encode()).hexdigest()[:10].upper()}) if u else fail('Unknown user.')


def forgot_to_scan(p, h, seg):
    u = user_of(p, h)
    try:
        pts = int(float(p.get('amount'))) * APP['pointsPerDollar']
    except (TypeError, ValueError):
        return fail('Please enter the receipt amount.')
    if not u or p.get('ntwkid') not in LOCS:
        return fail('Unknown user or location.')
    u['wallet'] += pts
    return ok({'wallet': u['wallet'], 'points': pts})


def balance_transfer(p, h, seg):
    u = user_of(p, h)
    to = user_by_email(p.get('email'))
    if not u or not to:
        return fail('No user has that e-mail.')
    pts = int(p['points']) if str(p.get('points', '')).isdigit() else 0
    if pts <= 0 or pts > u['wallet']:
        return fail('You do not have that many POINTS.')
    u['wallet'] -= pts
    to['wallet'] += pts
    return ok({'wallet': u['wallet']})


ROUTES = {
    # form API: .../index.php/api/<name>
    'pullOrderNowOptions': pull_order_now_options,
    'pullMenuItems': pull_menu_items,
    'pullUpsellData': pull_upsell_data,
    'pullTenders': pull_tenders,
    'pullCustomOrderTypes': pull_custom_order_types,
    'getLocationHours': get_location_hours,
    'pullDeliveryZones': pull_delivery_zones,
    'getAllSavedAddressesForUser': get_saved_addresses,
    'getAllSavedVehiclesForUser': get_saved_vehicles,
    'getZipCodeInfo': get_zip_code_info,
    'pullUserMethods': pull_user_methods,
    'removePaymentMethod': remove_payment_method,
    'pullUserOrderNameAndNum': pull_user_order_name_and_num,
    'pullUserNotifications': pull_user_notifications,
    'markOffersAsRead': mark_offers_as_read,
    'pullCustomLoyaltyRewards': pull_custom_loyalty_rewards,
    'pullOrderHistory': pull_order_history,
    'getEcommKey': get_ecomm_key,
    'cloverCall': clover_call,
    'addPaymentMethod': add_payment_method,
    'squareCreateCard': square_create_card,
    'squareVaultCard': square_vault_card,
    'squarePullCards': square_pull_cards,
    'squareRemoveCard': square_remove_card,
    'redeemLoyaltyReward': redeem_loyalty_reward,
    'pullLoyaltyCode': pull_loyalty_code,
    'forgotToScan': forgot_to_scan,
    'balanceTransfer': balance_transfer,
    # JSON API
    'clover/api-key': clover_api_key,
    'auth/refresh': auth_refresh,
    'order/totals': order_totals,
    'totals/promo-code': promo_code,
    'user-offer/validate': validate_user_offers,
    'order': create_order,                              # POST /order/
    'pay': pay_order,                                   # POST /order/<id>/pay
    'geocode/json': geocode,
    'userLogin': user_login,
    'pullUserDetails': pull_user_details,
    'updateUserProfile': update_user_profile,
}


class Handler(BaseHTTPRequestHandler):
    def handle_any(self):
        url = urllib.parse.urlsplit(self.path)
        seg = [s for s in url.path.split('/') if s]
        p = {k: v[-1] for k, v in urllib.parse.parse_qs(url.query).items()}
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8')
        if body.strip().startswith('{'):
            p.update(json.loads(body))
        elif body:
            p.update({k: v[-1] for k, v in urllib.parse.parse_qs(body, keep_blank_values=True).items()})
        fn = ROUTES.get('/'.join(seg[-2:])) or ROUTES.get(seg[-1] if seg else '')
        if not fn:
            self.send_response(404)
            self.end_headers()
            return
        out = json.dumps(fn(p, self.headers, seg)).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(out)))
        self.end_headers()
        self.wfile.write(out)

    do_GET = do_POST = handle_any

    def log_message(self, fmt, *args):
        sys.stderr.write('server: ' + (fmt % args) + '\n')


if __name__ == '__main__':
    ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
