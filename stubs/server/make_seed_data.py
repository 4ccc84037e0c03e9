#!/usr/bin/env python3
"""Writes src/main/assets/seed_data/** : the made-up festival that the app bundles as seed data and
that com.bridania.stub.StandInServer serves. Run from /work/main: python3 stubs/server/make_seed_data.py

Every document has the HAL shape the app's DAOs parse (_links.self.href, _embedded lists). Embedded
copies are whole objects, because the app stores each embedded copy over the row it already has.
Links use BASE; the server swaps it for its own address when it runs on another port."""
import json, os, struct, zlib, zipfile, io, math
from datetime import datetime, timedelta, timezone

BASE = "http://localhost:8765"
OUT = "src/main/assets/seed_data"
EXPO = 1
PDT = timezone(timedelta(hours=-7))          # America/Los_Angeles in June
CENTER = (37.7694, -122.4862)


def ts(day, hh, mm=0):
    """Local festival time (day 0 = Fri 2027-06-18) as the app's UTC format."""
    t = datetime(2027, 6, 18, hh, mm, tzinfo=PDT) + timedelta(days=day)
    return t.astimezone(timezone.utc).strftime("%Y-%m-%dT%H:%M:%S.000Z")


UPDATED = "2026-12-01T12:00:00.000Z"


def links(path):
    return {"self": {"href": BASE + path}}


def img(name):
    return BASE + "/images/" + name + ".png"


# ---- categories (taxonomies) ----
def tax(id, code, name, parent=0, color=None, group=False):
    t = {"id": id, "code": code, "name": name, "parent_id": parent, "updated_at": UPDATED,
         "settings": {"pin_color": color, "pins_group": group} if color else {},
         "_links": links("/categories/" + code)}
    return t


CATS = {
    10: tax(10, "performers", "Performers"),
    11: tax(11, "rock", "Rock", 10), 12: tax(12, "electronic", "Electronic", 10), 13: tax(13, "folk", "Folk", 10),
    20: tax(20, "places", "Places"),
    21: tax(21, "food", "Food & Drink", 20, "e67e22", True), 22: tax(22, "merch", "Merch", 20, "8e44ad"),
    30: tax(30, "stages", "Stages", 20, "c0392b"), 31: tax(31, "parking", "Parking", 20, "2c3e50"),
    40: tax(40, "news", "News"),
}
CHILDREN = {p: [c for c in CATS.values() if c["parent_id"] == p] for p in (10, 20)}


def cat_tree(id):
    t = dict(CATS[id])
    if id in CHILDREN:
        t["_embedded"] = {"children": CHILDREN[id]}
    return t


# ---- schedule days ----
DAYS = {1: {"id": 1, "name": "Friday", "starts_at": ts(0, 12), "ends_at": ts(0, 23, 59), "updated_at": UPDATED,
            "_links": links("/schedule_days/1")},
        2: {"id": 2, "name": "Saturday", "starts_at": ts(1, 12), "ends_at": ts(1, 23, 59), "updated_at": UPDATED,
            "_links": links("/schedule_days/2")}}

# ---- products and their groups ----
PRODUCTS = {
    401: ("Carnitas Taco", "Slow-cooked pork, salsa verde, onion.", "$4.00"),
    402: ("Veggie Burrito", "Beans, rice, grilled peppers, cheese.", "$9.00"),
    403: ("Shoyu Ramen", "Soy broth, noodles, egg, scallion.", "$11.00"),
    404: ("Festival T-Shirt", "Soft cotton tee with the 2027 line-up.", "$25.00"),
}


def product(id):
    n, d, p = PRODUCTS[id]
    return {"id": id, "name": n, "description": d, "price": p, "avg_rating": 0.0, "ratings_count": 0,
            "images": {"_original": img("product-%d" % id)}, "updated_at": UPDATED, "_links": links("/products/%d" % id)}


ORDERING_ID = [1000]


def ordering(pos, typ, item_id, embedded_key=None, embedded=None):
    ORDERING_ID[0] += 1
    o = {"id": ORDERING_ID[0], "position": pos, "orderable_type": typ, "orderable_id": item_id}
    if embedded is not None:
        o["_embedded"] = {embedded_key: embedded}
    return o


def group(id, code, label, children):
    return {"id": id, "code": code, "label": label, "children_count": len(children), "updated_at": UPDATED,
            "_links": links("/groups/" + code), "_embedded": {"children": children}}


def stub(g):
    return {k: v for k, v in g.items() if k != "_embedded"}


PRODUCT_GROUPS = {
    111: group(516, "menu-taco-stand", "Taco Stand Menu", [ordering(i + 1, "Product", p, "product", product(p)) for i, p in enumerate([401, 402])]),
    112: group(517, "menu-noodle-cart", "Noodle Cart Menu", [ordering(1, "Product", 403, "product", product(403))]),
    121: group(518, "menu-merch-tent", "Merch Tent", [ordering(1, "Product", 404, "product", product(404))]),
}

# ---- places ----
PLACES = {  # id: (name, description, category, dlat, dlon)
    101: ("Main Stage", "The big stage at the north end of the field.", 30, 0.0016, 0.0000),
    102: ("Grove Stage", "Shaded stage among the cypress trees.", 30, -0.0006, -0.0021),
    103: ("Tent Stage", "Covered dance tent, open until late.", 30, -0.0012, 0.0019),
    111: ("Taco Stand", "Street tacos and burritos.", 21, 0.0004, 0.0012),
    112: ("Noodle Cart", "Hot ramen bowls all day.", 21, 0.0002, -0.0010),
    121: ("Merch Tent", "Official shirts, posters and caps.", 22, -0.0002, 0.0004),
    131: ("Parking Lot A", "General parking, opens at 11:00.", 31, -0.0024, -0.0004),
}


def address(id, name, dlat=0.0, dlon=0.0):
    return {"id": id, "name": name, "street": "1 Bridania Fields Way", "locality": "San Francisco", "region": "CA",
            "postcode": "94122", "country": "US", "latitude": round(CENTER[0] + dlat, 6),
            "longitude": round(CENTER[1] + dlon, 6)}


def place(id):
    n, d, c, dlat, dlon = PLACES[id]
    emb = {"address": address(id, n, dlat, dlon), "categories": [CATS[c]]}
    if id in PRODUCT_GROUPS:
        emb["product_group"] = PRODUCT_GROUPS[id]
    return {"id": id, "name": n, "description": d, "location": n, "preview": d, "avg_rating": 0.0, "ratings_count": 0,
            "likes_count": 0, "image": img("place-%d" % id), "images": {"_original": img("place-%d" % id)},
            "social_info": {"share": {"url": BASE + "/places/%d" % id, "message": "Meet me at %s at Bridania Fest!" % n}},
            "updated_at": UPDATED, "_links": links("/places/%d" % id), "_embedded": emb}


# ---- performers ----
PERFORMERS = {  # id: (name, genre, home, likes, bio)
    201: ("The Lantern Choir", 13, "Portland, OR", 48, "A twelve-voice folk choir singing old harbour songs with banjo and harmonium."),
    202: ("Velvet Static", 11, "Oakland, CA", 73, "Fuzz-heavy garage rock trio known for short songs and long encores."),
    203: ("Neon Harbor", 12, "Seattle, WA", 95, "Synth duo building warm, slow-burning dance tracks from analogue gear."),
    204: ("Marigold Road", 13, "Austin, TX", 31, "Sibling harmonies, fiddle and a pedal steel on dusty country-folk."),
    205: ("Copper Satellites", 11, "Los Angeles, CA", 120, "Stadium-sized rock quintet closing Saturday night on the Main Stage."),
    206: ("DJ Tidewater", 12, "San Diego, CA", 57, "Sunset house sets that run long into the night in the Tent."),
}


def performer(id, events=None):
    n, g, home, likes, bio = PERFORMERS[id]
    slug = n.lower().replace(" ", "")
    p = {"id": id, "name": n, "bio": bio, "location": home, "likes_count": likes, "updated_at": UPDATED,
         "images": {"_original": img("performer-%d" % id), "eight_five": img("performer-%d" % id)},
         "social_info": {"website": {"url": "http://www.example.com/" + slug},
                         "twitter": {"username": slug}, "soundcloud": {"name": slug},
                         "share": {"url": BASE + "/performers/%d" % id, "message": "%s plays Bridania Fest 2027!" % n}},
         "_links": links("/performers/%d" % id)}
    if events is not None:
        p["_embedded"] = {"events": events, "categories": [CATS[g]]}
    return p


# ---- events ----
EVENTS = {  # id: (performer, stage, day, start h:m, end h:m, attendings)
    301: (204, 102, 0, (15, 0), (16, 0), 12),
    302: (202, 101, 0, (17, 0), (18, 15), 30),
    303: (206, 103, 0, (19, 0), (20, 0), 22),
    304: (203, 101, 0, (20, 30), (22, 0), 41),
    305: (201, 102, 0, (21, 0), (22, 0), 18),
    306: (205, 102, 1, (14, 0), (15, 0), 9),
    307: (201, 101, 1, (16, 0), (17, 15), 26),
    308: (206, 103, 1, (18, 0), (19, 30), 20),
    309: (202, 102, 1, (20, 0), (21, 15), 15),
    310: (205, 101, 1, (21, 30), (23, 0), 64),
}


def event(id, with_performers=True):
    pid, stage, day, s, e, att = EVENTS[id]
    name = PERFORMERS[pid][0]
    emb = {"place": place(stage), "schedule_day": DAYS[day + 1]}
    if with_performers:
        emb["performers"] = [performer(pid)]
        emb["categories"] = [CATS[PERFORMERS[pid][1]]]
    ev = {"id": id, "name": name, "description": "%s live on the %s." % (name, PLACES[stage][0]),
          "starts_at": ts(day, *s), "ends_at": ts(day, *e), "opens_at": ts(day, 12),
          "attendings_count": att, "likes_count": 0, "ratings_count": 0, "avg_rating": 0.0,
          "image": img("performer-%d" % pid), "images": {"_original": img("performer-%d" % pid)},
          "social_info": {"share": {"url": BASE + "/events/%d" % id, "message": "See %s at Bridania Fest!" % name}},
          "updated_at": UPDATED, "_links": links("/events/%d" % id), "_embedded": emb}
    if id in (304, 310):
        ev["ticketing"] = {"paid": True, "url": BASE + "/web/tickets", "status": "On Sale"}
    return ev


def performer_full(id):
    return performer(id, [event(e, False) for e, v in EVENTS.items() if v[0] == id])


# ---- advocates, faqs, frames, articles, push topics ----
ADVOCATES = {701: ("Bridania Fest", "logo-bridania"), 702: ("Brightwater Soda", "sponsor-brightwater"),
             703: ("Northline Radio", "sponsor-northline"), 704: ("City Parks Trust", "partner-cityparks")}


def advocate(id):
    n, im = ADVOCATES[id]
    return {"id": id, "name": n, "url": "http://www.example.com/" + im, "images": {"original": img(im)},
            "updated_at": UPDATED, "_links": links("/advocates/%d" % id)}


FAQ_GROUP_IDS = {"faq-general": 509, "faq-getting-there": 510}
FAQS = {601: ("When do the gates open?", "Gates open at 12:00 on both days; the last set ends at 23:00.", "faq-general"),
        602: ("What can I bring?", "Small bags, sealed water bottles and sunscreen. No glass, no chairs.", "faq-general"),
        603: ("Is there parking?", "Yes, Parking Lot A opens at 11:00. Shuttles run from the city centre every 20 minutes.", "faq-getting-there")}
FAQ_GROUP_LABELS = {"faq-general": "General", "faq-getting-there": "Getting There"}


def faq_group_stub(code):
    n = len([f for f in FAQS.values() if f[2] == code])
    return {"id": FAQ_GROUP_IDS[code], "code": code, "label": FAQ_GROUP_LABELS[code], "children_count": n,
            "updated_at": UPDATED, "_links": links("/groups/" + code)}


def faq(id):
    q, a, g = FAQS[id]
    return {"id": id, "question": q, "answer": a, "updated_at": UPDATED, "_links": links("/faqs/%d" % id),
            "_embedded": {"groupings": [faq_group_stub(g)]}}


def frame(id, title):
    return {"id": id, "title": title, "description": title + " for your festival photos.",
            "images": {"preview": img("frame-preview-%d" % id), "overlay": img("frame-overlay-%d" % id)},
            "updated_at": UPDATED, "_links": links("/camera_frames/%d" % id)}


ARTICLES = [(901, "Line-up announced", "Copper Satellites and Neon Harbor lead the 2027 line-up.", "2026-12-01T17:00:00.000Z"),
            (902, "Tickets on sale", "Two-day passes are on sale now. Early birds save 20%.", "2026-12-10T17:00:00.000Z"),
            (903, "Set times are out", "Plan your weekend: the full schedule is in the app.", "2026-12-15T17:00:00.000Z")]


def article(a):
    return {"id": a[0], "title": a[1], "body": a[2], "publish_at": a[3], "updated_at": a[3],
            "_links": links("/articles/%d" % a[0]), "_embedded": {"categories": [CATS[40]]}}


TOPICS = [(1, "lineup", "Line-up announcements"), (2, "schedule", "Set time changes"), (3, "weather", "Weather alerts")]


def topic(t):
    return {"id": t[0], "name": t[1], "display_name": t[2], "arn": "arn:local:topic/" + t[1],
            "created_at": UPDATED, "updated_at": UPDATED, "_links": links("/push_topics/%d" % t[0])}


# ---- groups ----
def groups():
    O = ordering
    lineup = group(501, "lineup", "Line-up", [O(i + 1, "Performer", p, "performer", performer(p)) for i, p in enumerate([205, 203, 202, 206, 201, 204])])
    where = group(502, "where", "Stages", [O(i + 1, "Place", p, "place", place(p)) for i, p in enumerate([101, 102, 103])])
    featured = group(504, "featured", "Featured", [O(1, "Performer", 205, "performer", performer(205)), O(2, "Event", 304, "event", event(304, False)),
                                                   O(3, "Performer", 203, "performer", performer(203)), O(4, "Place", 101, "place", place(101))])
    eats = group(505, "eat-and-drink", "Eat & Drink", [O(i + 1, "Place", p, "place", place(p)) for i, p in enumerate([111, 112, 121])])
    liked = group(506, "most-liked", "Most Liked", [])
    scheduled = group(507, "most-scheduled", "Most Scheduled", [])
    discover = group(503, "discover", "Discover", [O(i + 1, "Group", g["id"], "group", stub(g)) for i, g in enumerate([featured, liked, scheduled, eats])])
    faq_groups = [group(FAQ_GROUP_IDS[c], c, FAQ_GROUP_LABELS[c], [O(i + 1, "Faq", f, "faq", faq(f)) for i, f in enumerate(sorted(k for k, v in FAQS.items() if v[2] == c))])
                  for c in ("faq-general", "faq-getting-there")]
    faqs = group(508, "faqs", "FAQ", [O(i + 1, "Group", g["id"], "group", stub(g)) for i, g in enumerate(faq_groups)])
    partners = group(511, "partners", "Partners", [O(1, "Advocate", 704, "advocate", advocate(704)), O(2, "Advocate", 702, "advocate", advocate(702))])
    sponsors = group(512, "sponsors", "Sponsors", [O(1, "Advocate", 702, "advocate", advocate(702)), O(2, "Advocate", 703, "advocate", advocate(703))])
    frames = group(513, "camera-frames", "Photo Frames", [O(1, "CameraFrame", 801, "camera_frame", frame(801, "Sunset Frame")),
                                                          O(2, "CameraFrame", 802, "camera_frame", frame(802, "Festival Frame"))])
    tabs = group(514, "place-tabs", "Eat, Drink & Shop", [O(1, "Category", 21, "category", CATS[21]), O(2, "Category", 22, "category", CATS[22])])
    mapcats = group(515, "map-categories", "Map", [O(i + 1, "Category", c, "category", CATS[c]) for i, c in enumerate([30, 21, 22, 31])])
    return [lineup, where, featured, liked, scheduled, eats, discover] + faq_groups + [faqs, partners, sponsors, frames, tabs, mapcats]


def hal_list(path, key, items):
    return {"_links": links(path), "total_count": len(items), "_embedded": {key: items}}


# ---- weather ----
def weather():
    def day(d, hi, lo, cond, icon, pop):
        t = datetime(2027, 6, 16, 12, tzinfo=PDT) + timedelta(days=d)
        return {"date": {"epoch": int(t.timestamp())}, "high": {"F": hi, "C": round((hi - 32) * 5 / 9)},
                "low": {"F": lo, "C": round((lo - 32) * 5 / 9)}, "conditions": cond, "icon": icon, "pop": pop}
    days = [day(0, 72, 55, "Partly Cloudy", "partlycloudy", 10), day(1, 75, 56, "Clear", "clear", 0),
            day(2, 78, 58, "Clear", "clear", 0), day(3, 74, 57, "Mostly Sunny", "mostlysunny", 5),
            day(4, 70, 54, "Chance of Rain", "chancerain", 40)]
    cur = {"epoch": days[0]["date"]["epoch"], "location": "San Francisco, CA", "current": {"F": 68, "C": 20},
           "high": days[0]["high"], "low": days[0]["low"], "pop": 10, "conditions": "Partly Cloudy", "icon": "partlycloudy"}
    return {"id": 1, "response": {"current_conditions": cur, "forecast10day": days},
            "_links": links("/expositions/%d/weather_forecast" % EXPO)}


# ---- map and tiles ----
def png(w, h, rows):
    raw = b"".join(b"\x00" + bytes(r) for r in rows)
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0)) + \
        chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b"")


def tile_png(z, x, y):
    shade = (180, 214, 160) if (x + y) % 2 else (170, 206, 150)
    line = (120, 150, 110)
    rows = []
    for r in range(256):
        if r in (0, 255):
            rows.append(list(line) * 256)
        else:
            rows.append(list(line) + list(shade) * 254 + list(line))
    return png(256, 256, rows)


def tile_xy(lat, lon, z):
    n = 2 ** z
    x = int((lon + 180) / 360 * n)
    y = int((1 - math.log(math.tan(math.radians(lat)) + 1 / math.cos(math.radians(lat))) / math.pi) / 2 * n)
    return x, y


def write_tiles(folder, zooms):
    os.makedirs(folder, exist_ok=True)
    for z in zooms:
        cx, cy = tile_xy(CENTER[0], CENTER[1], z)
        buf = io.BytesIO()
        with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as zf:
            put = lambda name, data: zf.writestr(zipfile.ZipInfo(name, (2026, 12, 1, 0, 0, 0)), data, zipfile.ZIP_DEFLATED)
            put("%d/" % z, b"")
            for x in range(cx - 1, cx + 2):
                put("%d/%d/" % (z, x), b"")
                for y in range(cy - 1, cy + 2):
                    tms_y = 2 ** z - 1 - y            # the app reads tiles by TMS row
                    put("%d/%d/%d.png" % (z, x, tms_y), tile_png(z, x, y))
        with open(os.path.join(folder, "%d.zip" % z), "wb") as f:
            f.write(buf.getvalue())


def festival_map():
    return {"id": 1, "name": "Festival Map", "zoom": 16, "updated_at": UPDATED, "_links": links("/maps/1"),
            "_embedded": {"address": address(2, "Bridania Fields"), "category_group": {"id": 515, "code": "map-categories", "label": "Map", "children_count": 4,
                                             "updated_at": UPDATED, "_links": links("/groups/map-categories")}, "pins": [],
                          "map_assets": [{"id": 1, "asset_type": "tiles", "url": BASE + "/map_assets/1/tiles",
                                          "compressed_url": BASE + "/map_assets/1/tiles",
                                          "settings": {"min_z": 15, "max_z": 16, "use_custom_saved_pin_icon": False}}]}}


def exposition():
    return {"id": EXPO, "name": "Bridania Fest 2027", "timezone": "America/Los_Angeles", "starts_at": ts(0, 12),
            "ends_at": ts(1, 23, 59), "updated_at": UPDATED, "_links": links("/expositions/%d" % EXPO),
            "social_info": {"facebook": {"username": "bridaniafest"},
                            "twitter": {"username": "bridaniafest", "hashtag": "#BridaniaFest"},
                            "instagram": {"userid": "1001", "hashtag": "bridaniafest"}},
            "settings": {"countdown": ts(0, 12), "mobile": {"Eventbrite": {"EventIds": "1001"}}},
            "_embedded": {"address": address(1, "Bridania Fields"), "schedule_days": list(DAYS.values()),
                          "articles": [article(a) for a in ARTICLES]}}


def write(rel, doc):
    path = os.path.join(OUT, rel)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        json.dump(doc, f, indent=1, ensure_ascii=False)
        f.write("\n")


def main():
    gs = groups()
    write("exposition.json", exposition())
    write("events/events.json", hal_list("/expositions/%d/events" % EXPO, "events", [event(e) for e in EVENTS]))
    write("performers/performers.json", hal_list("/performers", "performers", [performer_full(p) for p in PERFORMERS]))
    write("places/places.json", hal_list("/places", "places", [place(p) for p in PLACES]))
    write("groups/groups.json", hal_list("/groups", "groups", gs))
    write("faqs/faqs.json", hal_list("/faqs", "faqs", [faq(f) for f in FAQS]))
    write("advocates/advocates.json", hal_list("/advocates", "advocates", [advocate(a) for a in ADVOCATES]))
    write("push_topics/push_topics.json", hal_list("/expositions/%d/push_topics" % EXPO, "push_topics", [topic(t) for t in TOPICS]))
    write("categories/categories.json", hal_list("/categories", "categories", [cat_tree(10), cat_tree(20), CATS[40]]))
    write("weather_forecast.json", weather())
    write("maps/maps.json", hal_list("/expositions/%d/maps" % EXPO, "maps", [festival_map()]))
    write_tiles(os.path.join(OUT, "maps", str(EXPO), "1", "tiles"), [15, 16])


if __name__ == "__main__":
    main()
