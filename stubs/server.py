# Stand-in for the app's deals API (<base>/api/<path>) and the geocoding service (.../geocode/json), used by tests and the start command.
import copy
import datetime
import json
import math
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = json.load(open(os.path.join(HERE, "data.json"), encoding="utf-8"))
CITIES = {c["id"]: c for c in DATA["cities"]}
DEALS = {d["id"]: d for d in DATA["deals"]}
STORES = {s["permalink"]: s for s in DATA["stores"]}
COUPONS = {c["code"].upper(): c for c in DATA["coupons"]}
SUBCATS = {c["category_id"]: [s["category_id"] for s in c["subcategory"]] for c in DATA["categories"]}
USER_KEYS = ["id", "email", "first_name", "last_name", "deal_city_id", "billing_address_1",
	"billing_address_2", "city", "state", "zip"]
LIST_TYPES = {"local": "local", "travel": "destinations", "shopping": "shopping"}

# Everything earlier calls change lives here, guarded by one lock.
LOCK = threading.Lock()
USERS = {u["id"]: dict(u) for u in DATA["users"]}
SOLD = {d["id"]: int(d["sold"]) for d in DATA["deals"]}
VOUCHERS = {}        # user id -> [voucher]
SUBSCRIPTIONS = {}   # token -> [city id]
COUNTERS = {"order": 0, "voucher": 0}

class ApiError(Exception):
	"""A refused request: answered with HTTP 400 and {"status": "error", "message": ...}."""

def need(p, *keys):
	for k in keys:
		if p.get(k, "").strip() == "":
			raise ApiError("Missing required parameter: %s." % k)
	return [p[k].strip() for k in keys]

def lookup(table, key, message):
	if key not in table:
		raise ApiError(message)
	return table[key]

find_user = lambda user_id: lookup(USERS, user_id, "Unknown user.")
find_deal = lambda deal_id: lookup(DEALS, deal_id, "Deal not found.")
find_city = lambda city_id: lookup(CITIES, city_id, "Unknown city.")
digits = lambda text: text.isascii() and text.isdigit()

def public_user(u):
	return {k: u.get(k, "") for k in USER_KEYS}

def distance_km(lat1, lng1, lat2, lng2):
	p1, p2 = math.radians(lat1), math.radians(lat2)
	dp, dl = p2 - p1, math.radians(lng2 - lng1)
	a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
	return 6371.0 * 2 * math.asin(math.sqrt(a))

def nearest_city(lat, lng):
	return min(((distance_km(lat, lng, c["latitude"], c["longitude"]), c) for c in DATA["cities"]),
		key=lambda t: t[0])

def number(text, name):
	try:
		value = float(text)
	except ValueError:
		value = math.nan
	if not math.isfinite(value):
		raise ApiError("Invalid %s." % name)
	return value

def user_bought(user_id, deal_id):
	return sum(1 for v in VOUCHERS.get(user_id, []) if v["deal_id"] == deal_id)

def render_deal(d, base, user_id=""):
	out = copy.deepcopy(d)
	out["images"] = [base + path for path in d["images"]]
	out["sold"] = str(SOLD[d["id"]])
	bought = user_bought(user_id, d["id"]) if user_id else 0
	out["user_bought"] = str(bought)
	limit = d.get("max_purchase_qty")
	reached = limit is not None and bought >= int(limit)
	out["user_purchasable"] = "0" if d["sold_out"] == "1" or reached else "1"
	return out

def city_deals(p):
	"""Listed (not expired) deals of the city, plus national deals of the city's country."""
	city = find_city(need(p, "city_id")[0])
	return [d for d in DATA["deals"] if d["expired"] != "1" and
		(d["city_id"] == city["id"] or (d["national"] == "1" and d["country"] == city["country"]))]

def page_of(p, deals, base):
	page, limit = p.get("page_id", "").strip() or "1", p.get("limit", "").strip() or "10"
	if not (digits(page) and digits(limit) and int(page) > 0 and int(limit) > 0):
		raise ApiError("page_id and limit must be positive whole numbers.")
	page, limit = int(page), int(limit)
	chosen = deals[(page - 1) * limit:page * limit]
	return {"deals": [render_deal(d, base) for d in chosen]}

def deal_list(p, base):
	deals = city_deals(p)
	if p.get("category_id", "").strip():
		cid = p["category_id"].strip()
		ids = set([cid] + SUBCATS.get(cid, []))
		if not any(cid == c or cid in subs for c, subs in SUBCATS.items()):
			raise ApiError("Unknown category.")
		deals = [d for d in deals if ids & set(d["categories"])]
	elif "category" in p:
		category = p["category"].strip().lower()
		if category in ("", "featured"):
			deals = [d for d in deals if d["featured"] == "1"]
		elif category in LIST_TYPES:
			deals = [d for d in deals if d["type"] == LIST_TYPES[category]]
		else:
			raise ApiError("Unknown category.")
	else:
		raise ApiError("Missing required parameter: category or category_id.")
	return page_of(p, deals, base)

def deal_search(p, base):
	deals = city_deals(p)
	if "search" not in p:
		raise ApiError("Missing required parameter: search.")
	text = p["search"].strip().lower()
	hits = [d for d in deals if text and any(text in d[k].lower() for k in ("title", "merchant", "description"))]
	return page_of(p, hits, base)

def store_deals(p, base):
	deals = city_deals(p)
	permalink = need(p, "permalink")[0].lower()
	if permalink not in STORES:
		raise ApiError("Store not found.")
	return page_of(p, [d for d in deals if d["store"] == permalink], base)

def store_list(p, base):
	used = {d["store"] for d in city_deals(p)}
	return {"stores": [{"name": s["name"], "permalink": s["permalink"]} for s in DATA["stores"] if s["permalink"] in used]}

def category_list(p, base):
	deals = city_deals(p)
	count = lambda ids: sum(1 for d in deals if set(ids) & set(d["categories"]))
	out = []
	for c in DATA["categories"]:
		total = count([c["category_id"]] + SUBCATS[c["category_id"]])
		if total == 0:
			continue
		subs = [{"category_id": s["category_id"], "name": s["name"], "count": str(count([s["category_id"]]))}
			for s in c["subcategory"]]
		out.append({"category_id": c["category_id"], "name": c["name"], "count": str(total),
			"category_type": c["category_type"], "subcategory": [s for s in subs if s["count"] != "0"]})
	return {"categories": out}

def deal_fetch(p, base):
	deal = find_deal(need(p, "deal_id")[0])
	user_id = p.get("user_id", "").strip()
	if user_id:
		find_user(user_id)
	return render_deal(deal, base, user_id)

def coupon_of(code):
	coupon = COUPONS.get(code.strip().upper())
	if not coupon:
		raise ApiError("Invalid promotional code.")
	return coupon

def coupon_validate(p, base):
	code, deal_id = need(p, "coupon", "deal_id")
	find_deal(deal_id)
	if p.get("user_id", "").strip():
		find_user(p["user_id"].strip())
	if p.get("total", "").strip() and number(p["total"], "total") < 0:
		raise ApiError("Invalid total.")
	coupon = coupon_of(code)
	return {"amount": coupon["amount"], "type": coupon["type"]}

def check_card(p):
	card, month, year, cvv = need(p, "card_number", "expiration_month", "expiration_year", "cvv2")
	card = card.replace(" ", "").replace("-", "")
	if not (digits(card) and 13 <= len(card) <= 19):
		raise ApiError("Invalid credit card number.")
	if not (digits(month) and len(month) <= 2 and 1 <= int(month) <= 12):
		raise ApiError("Invalid expiration month.")
	if not (digits(year) and len(year) == 2):
		raise ApiError("Invalid expiration year.")
	today = datetime.date.today()
	if (2000 + int(year), int(month)) < (today.year, today.month):
		raise ApiError("The credit card has expired.")
	if not (digits(cvv) and 3 <= len(cvv) <= 4):
		raise ApiError("Invalid security code.")
	return card

def deal_purchase(p, base):
	deal_id, user_id, qty_text = need(p, "deal_id", "user_id", "deal_quantity")
	deal, user = find_deal(deal_id), find_user(user_id)
	if not digits(qty_text) or int(qty_text) < 1:
		raise ApiError("Invalid deal quantity.")
	qty = int(qty_text)
	first, last, a1, city, state, zip_ = need(p, "billing_first_name", "billing_last_name", "billing_address1",
		"billing_city", "billing_state", "billing_zip")
	check_card(p)
	billing = {"first_name": first, "last_name": last, "address1": a1, "address2": p.get("billing_address2", "").strip(),
		"city": city, "state": state, "zip": zip_, "country": deal["country"]}
	shipping = []
	if deal["shipped"] == "1":
		if p.get("same_as_billing", "").strip() == "1":
			shipping = billing
		else:
			keys = ["first_name", "last_name", "address1", "city", "state", "zip"]
			values = need(p, *["shipping_" + k for k in keys])
			shipping = dict(zip(keys, values), address2=p.get("shipping_address2", "").strip(), country=deal["country"])
			shipping = {k: shipping[k] for k in billing}
	option = None
	if deal["deal_options"]:
		option = need(p, "deal_option")[0]
		if option not in deal["deal_options"]:
			raise ApiError("Invalid deal option.")
	valid_at = deal["locations"][0] if len(deal["locations"]) == 1 else []
	if deal["multiple_locations"] == "1":
		location_id = need(p, "location_id")[0]
		matches = [loc for loc in deal["locations"] if loc["id"] == location_id]
		if not matches:
			raise ApiError("Invalid location.")
		valid_at = matches[0]
	coupon = coupon_of(p["coupon"]) if p.get("coupon", "").strip() else None
	if deal["expired"] == "1":
		raise ApiError("This deal has expired.")
	if deal["sold_out"] == "1":
		raise ApiError("This deal is sold out.")
	total = float(deal["discount_price"]) * qty
	if coupon:
		amount = float(coupon["amount"])
		total = total * (1 - amount / 100) if coupon["type"] == "%" else total - amount
	with LOCK:
		bought = user_bought(user_id, deal_id)
		for key in ("max_purchase_qty", "max_per_customer"):
			if deal.get(key) is not None and bought + qty > int(deal[key]):
				raise ApiError("You can buy at most %s of this deal (you already have %d)." % (deal[key], bought))
		COUNTERS["order"] += 1
		order = COUNTERS["order"]
		expiration = deal["expires_at"].replace("Expires ", "", 1)
		for n in range(1, qty + 1):
			COUNTERS["voucher"] += 1
			VOUCHERS.setdefault(user_id, []).append({
				"id": str(COUNTERS["voucher"]), "voucher_id": str(COUNTERS["voucher"]), "deal_id": deal_id,
				"voucher_number": None if deal["shipped"] == "1" else "BF-%04d-%d" % (order, n),
				"status": "ACTIVE", "expiration": expiration,
				"redeemed_at": None, "notes": None, "merchant": deal["merchant"], "voucher_text": deal.get("voucher_text"),
				"offer_text": deal["title"], "price": deal["discount_price"], "fineprint": "\r".join(deal["details"]),
				"deal_option": option, "shippable": deal["shipped"], "shipping_address": copy.deepcopy(shipping),
				"tracking_number": None, "redemption_url": "",
				"redemption_instructions": "Show this voucher on your phone or print it and present it at %s." % deal["merchant"],
				"valid_at": copy.deepcopy(valid_at), "locations": copy.deepcopy(deal["locations"])})
		SOLD[deal_id] += qty
	return {"order_id": "BF-%04d" % order, "total": "%.2f" % max(total, 0.0), "vouchers": qty}

def voucher_list(p, base):
	user_id = need(p, "user_id")[0]
	find_user(user_id)
	with LOCK:
		return {"vouchers": copy.deepcopy(VOUCHERS.get(user_id, []))}

def state_list(p, base):
	country = need(p, "country")[0].upper()
	return {"states": {country: DATA["states"][country]} if country in DATA["states"] else {}}

def user_login(p, base):
	email, password = need(p, "email", "password")
	for u in USERS.values():
		if u["email"].lower() == email.lower() and u["password"] == password:
			return public_user(u)
	raise ApiError("Invalid email or password.")

def user_forgot(p, base):
	email = need(p, "email")[0]
	if not any(u["email"].lower() == email.lower() for u in USERS.values()):
		raise ApiError("No account was found for that email address.")
	return {"message": "Password reset instructions have been sent to %s." % email}

def user_lookup(p, base):
	return public_user(find_user(need(p, "user_id")[0]))

def user_update(p, base):
	user = find_user(need(p, "user_id")[0])
	fields = ("first_name", "last_name", "billing_address_1", "billing_address_2", "city", "state", "zip")
	changes = {k: v.strip() for k, v in p.items() if k in fields}
	for key, value in changes.items():
		if value == "" and key != "billing_address_2":
			raise ApiError("%s cannot be empty." % key.replace("_", " ").capitalize())
	with LOCK:
		user.update(changes)
		return public_user(user)

def token_update(p, base):
	old, new = need(p, "old_token", "new_token")
	with LOCK:
		SUBSCRIPTIONS[new] = SUBSCRIPTIONS.pop(old, [])
	return {"token": new}

def subscription_fetch(p, base):
	token = need(p, "token")[0]
	with LOCK:
		return {"city_ids": list(SUBSCRIPTIONS.setdefault(token, []))}

def subscription_update(p, base):
	token, lists = need(p, "token")[0], p.lists
	if "city_ids[]" not in lists and "city_ids" not in lists:
		raise ApiError("Missing required parameter: city_ids[].")
	ids = []
	for value in lists.get("city_ids[]", []) + lists.get("city_ids", []):
		value = value.strip()
		if value and value not in ids:
			find_city(value)
			ids.append(value)
	with LOCK:
		SUBSCRIPTIONS[token] = ids
	return {"city_ids": list(ids)}

def city_bycountry(p, base):
	code = need(p, "country_code")[0].upper()
	return {"cities": [{"id": c["id"], "title": c["title"]} for c in DATA["cities"] if c["country"] == code]}

def city_locate(p, base):
	lat, lng = need(p, "latitude", "longitude")
	city = nearest_city(number(lat, "latitude"), number(lng, "longitude"))[1]
	return {"id": city["id"], "title": city["title"]}

def notification_active(p, base):
	city = find_city(need(p, "city_id")[0])
	for n in DATA["notifications"]:
		if n["city_id"] == city["id"]:
			return {"notification": {"image": base + n["image"], "small_image": base + n["small_image"], "link": n["link"]}}
	return {"notification": []}

ROUTES = {
	"city/bycountry": city_bycountry, "city/locate": city_locate, "notification/active": notification_active,
	"store/list": store_list, "category/list": category_list, "deal/list": deal_list, "deal/search": deal_search,
	"store/deals": store_deals, "deal/fetch": deal_fetch, "coupon/validate": coupon_validate,
	"deal/purchase": deal_purchase, "voucher/list": voucher_list, "state/list": state_list,
	"user/login": user_login, "user/forgot": user_forgot, "user/lookup": user_lookup, "user/update": user_update,
	"token/update": token_update, "subscription/fetch": subscription_fetch, "subscription/update": subscription_update,
}

class Params(dict):
	"""First value of each parameter; .lists keeps every value (for repeated keys like city_ids[])."""
	def __init__(self, lists):
		super().__init__((k, v[0]) for k, v in lists.items())
		self.lists = lists

def geocode(p):
	try:
		lat, lng = (number(x, "latlng") for x in p.get("latlng", "").split(","))
	except (ApiError, ValueError):
		return {"status": "INVALID_REQUEST", "error_message": "Invalid latlng parameter.", "results": []}
	km, city = nearest_city(lat, lng)
	if km > 150:
		return {"status": "ZERO_RESULTS", "results": []}
	return {"status": "OK", "results": [{"address_components": [
		{"short_name": city["title"], "long_name": city["title"], "types": ["locality", "political"]},
		{"short_name": city["state"], "long_name": city["state"], "types": ["administrative_area_level_1", "political"]},
		{"short_name": city["country"], "long_name": city["country"], "types": ["country", "political"]},
		{"short_name": city["postal_code"], "long_name": city["postal_code"], "types": ["postal_code"]}]}]}

def content_page(p):
	app_ok = any(a["api_id"] == p.get("api_id") and a["app_token"] == p.get("app_token") for a in DATA["apps"].values())
	if not app_ok:
		return 403, "text/plain; charset=utf-8", "Forbidden: unknown api_id or app_token.\n"
	page = p.get("page", "").strip().lower()
	if page not in DATA["pages"]:
		return 404, "text/plain; charset=utf-8", "No such page.\n"
	html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>%s</title></head>\n<body>%s</body></html>\n"
	return 200, "text/html; charset=utf-8", html % (page.capitalize(), DATA["pages"][page])

class Handler(BaseHTTPRequestHandler):
	protocol_version = "HTTP/1.1"

	def log_message(self, fmt, *args):
		pass  # quiet: tests read stdout for the "listening on" line only

	def send(self, code, ctype, body):
		data = body if isinstance(body, bytes) else body.encode("utf-8")
		self.send_response(code)
		self.send_header("Content-Type", ctype)
		self.send_header("Content-Length", str(len(data)))
		self.end_headers()
		self.wfile.write(data)

	def send_json(self, code, obj):
		self.send(code, "application/json; charset=utf-8", json.dumps(obj))

	def handle_any(self):
		url = urlsplit(self.path)
		lists = parse_qs(url.query, keep_blank_values=True)
		length = self.headers.get("Content-Length", "0").strip()
		length = int(length) if digits(length) else 0
		body = self.rfile.read(length).decode("utf-8", "replace") if length else ""
		for k, v in parse_qs(body, keep_blank_values=True).items():
			lists.setdefault(k, []).extend(v)
		params = Params(lists)
		path = url.path.rstrip("/")
		base = "http://127.0.0.1:%d" % self.server.server_address[1]
		if path.startswith("/images/"):
			name = os.path.basename(path)
			file = os.path.join(HERE, "images", name)
			if name.endswith(".png") and os.path.isfile(file):
				return self.send(200, "image/png", open(file, "rb").read())
			return self.send_json(404, {"status": "error", "message": "Image not found."})
		if path.endswith("/geocode/json"):
			return self.send_json(200, geocode(params))
		route = path[len("/api/"):] if path.startswith("/api/") else None
		if route == "content/page":
			return self.send(*content_page(params))
		if route not in ROUTES:
			return self.send_json(404, {"status": "error", "message": "Unknown path %s." % url.path})
		try:
			answer = ROUTES[route](params, base)
		except ApiError as e:
			return self.send_json(400, {"status": "error", "message": str(e)})
		except Exception as e:  # a bug in the stand-in itself; still answer in the error format
			sys.stderr.write("stub error on %s: %r\n" % (route, e))
			return self.send_json(500, {"status": "error", "message": "Internal error in the stand-in server."})
		self.send_json(200, {"response": answer})

	do_GET = do_POST = handle_any

def main():
	port = int(sys.argv[1]) if len(sys.argv) > 1 else 8580
	server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
	print("listening on %d" % port, flush=True)
	server.serve_forever()

if __name__ == "__main__":
	main()
