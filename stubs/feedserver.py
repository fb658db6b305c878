#!/usr/bin/env python3
# Stand-in for the scores feed, story, ad and message servers the app talks to: serves the XML the
# app's parsers read from a data folder. Usage: python3 stubs/feedserver.py DATA_DIR [PORT [ADDRESS]]
import os
import re
import sys
import threading
import xml.etree.ElementTree as ET
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

TOP25 = "9999"
PAGE = 20
EST = timezone(timedelta(hours=-5))
DATA = "."
counts = {}
counts_lock = threading.Lock()


def load(*parts):
    path = os.path.join(DATA, *parts)
    return ET.parse(path).getroot() if os.path.isfile(path) else None


def xml(root):
    ET.indent(root)
    return ET.tostring(root, encoding="utf-8", xml_declaration=True)


def ranked(team):
    rank = team.get("rank", "") if team is not None else ""
    return rank.isdigit() and 1 <= int(rank) <= 25


def teams(node):
    return [node.find("homeTeam"), node.find("visitingTeam")]


def in_conference(node, conf):
    if conf == TOP25:
        return any(ranked(t) for t in teams(node))
    return any(t is not None and t.get("conferenceId") == conf for t in teams(node))


def query_time(text):
    # "yyyy-MM-dd HH:mm:ss" as the app writes it; hour 24 is midnight of the next day
    day, clock = text.strip().split(" ")
    h, m, s = (int(x) for x in clock.split(":"))
    return datetime.strptime(day, "%Y-%m-%d") + timedelta(hours=h, minutes=m, seconds=s)


def game_time(game):
    return datetime.fromisoformat(game.findtext("datetime", "").strip().replace(" ", "T"))


def relative_times(story):
    # a publishTime of "-3h" or "-45m" means that long before now, written in EST
    node = story.find("publishTime")
    found = re.fullmatch(r"-(\d+)([hm])", (node.text or "").strip()) if node is not None else None
    if found:
        unit = "hours" if found.group(2) == "h" else "minutes"
        when = datetime.now(EST) - timedelta(**{unit: int(found.group(1))})
        node.text = when.strftime("%Y-%m-%dT%H:%M:%S")
    return story


def games(query):
    root = load("games.xml")
    found = list(root.iter("game")) if root is not None else []
    arg = lambda name: query.get(name, [None])[0]
    if arg("sportId"):
        found = [g for g in found if g.get("sportId") == arg("sportId")]
    if arg("conferenceId"):
        found = [g for g in found if in_conference(g, arg("conferenceId"))]
    if arg("status"):
        found = [g for g in found if g.findtext("status", "").strip().lower() == arg("status").lower()]
    if arg("afterDate"):
        found = [g for g in found if game_time(g) >= query_time(arg("afterDate"))]
    if arg("beforeDate"):
        found = [g for g in found if game_time(g) < query_time(arg("beforeDate"))]
    found.sort(key=game_time)
    if arg("primaryConference"):
        found.sort(key=lambda g: not in_conference(g, arg("primaryConference")))
    if arg("limit"):
        found = found[:int(arg("limit"))]
    out = ET.Element("games")
    out.extend(found)
    return 200, xml(out), "%d games" % len(found)


def stories(sport, conf, offset):
    root = load("stories", sport, conf + ".xml")
    found = list(root.iter("story")) if root is not None else []
    page = found[int(offset):int(offset) + PAGE]
    out = ET.Element("stories")
    out.extend(relative_times(s) for s in page)
    return 200, xml(out), "%d stories" % len(page)


def schedules(sport, conf, week):
    root = load("schedules", sport + ".xml")
    found = [s for s in (root.iter("schedule") if root is not None else [])
            if s.get("week") == week and in_conference(s, conf)]
    out = ET.Element("schedules")
    out.extend(found)
    return 200, xml(out), "%d schedules" % len(found)


def game_story(sport, story_id):
    root = load("game-stories", sport + ".xml")
    for story in (root.iter("story") if root is not None else []):
        if story.get("id") == story_id:
            return 200, xml(relative_times(story)), "story " + story_id
    return 404, b"not found", "no story " + story_id


def ads(query):
    application = query.get("application", [""])[0]
    root = load("ads.xml")
    found = [a for a in (root.iter("ad") if root is not None else []) if a.get("application") == application]
    out = ET.Element("ads")
    out.extend(found)
    return 200, xml(out), "%d ads" % len(found)


def data_file(folder, name):
    path = os.path.join(DATA, folder, name)
    if not os.path.isfile(path):
        return 404, b"not found", "no file"
    with open(path, "rb") as f:
        return 200, f.read(), name


GET_ROUTES = [
    (r"/api/csf\.scores\.live", games),
    (r"/sports/(\w+)/conferences/(\w+)/offset/(\d+)/stories\.xml", lambda q, *a: stories(*a)),
    (r"/sports/(\w+)/conferences/(\w+)/weeks/(\w+)/schedule\.xml", lambda q, *a: schedules(*a)),
    (r"/sports/(\w+)/game-stories/(\w+)\.xml", lambda q, *a: game_story(*a)),
    (r"/api/ads", ads),
    (r"/messages/([\w.-]+)", lambda q, name: data_file("messages", name)),
    (r"/images/([\w.-]+)", lambda q, name: data_file("images", name)),
]


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        query = parse_qs(url.query)
        for pattern, route in GET_ROUTES:
            found = re.fullmatch(pattern, url.path)
            if found:
                try:
                    status, body, note = route(query, *found.groups())
                except Exception as e:
                    return self.answer(500, str(e).encode(), "error: %s" % e)
                kind = "image/png" if url.path.startswith("/images/") else "text/xml; charset=utf-8"
                return self.answer(status, body, note, kind)
        self.answer(404, b"not found", "no route")

    def do_POST(self):
        self.rfile.read(int(self.headers.get("Content-Length") or 0))
        found = re.fullmatch(r"/api/ads/(\w+)/add\.(click|impression)", urlsplit(self.path).path)
        if not found:
            return self.answer(404, b"not found", "no route")
        ad_id, kind = found.groups()
        with counts_lock:
            counts[(kind, ad_id)] = counts.get((kind, ad_id), 0) + 1
            print("%s %s -> %d" % (kind, ad_id, counts[(kind, ad_id)]), flush=True)
        self.answer(200, b"ok", kind + " " + ad_id)

    def answer(self, status, body, note, kind="text/plain"):
        self.send_response(status)
        self.send_header("Content-Type", kind if status == 200 else "text/plain")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)
        print("%s %s -> %d (%s)" % (self.command, self.path, status, note), flush=True)

    def log_message(self, format, *args):
        pass


if __name__ == "__main__":
    DATA = sys.argv[1]
    port = int(sys.argv[2]) if len(sys.argv) > 2 else 80
    address = sys.argv[3] if len(sys.argv) > 3 else "127.0.0.1"
    server = ThreadingHTTPServer((address, port), Handler)
    print("feedserver ready on port %d" % port, flush=True)
    server.serve_forever()
