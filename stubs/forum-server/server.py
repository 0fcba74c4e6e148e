#!/usr/bin/env python3
"""Stand-in for the forum server that the app talks to (the mobile XML-RPC API at
/mobiquo/mobiquo.php), for running and testing the app on this machine. It answers get_config,
login, get_board_stat and logout_user from a JSON data file, read anew on every request, and from
its live sessions. Every request without a known cookie gets a new guest cookie.

Usage: python3 server.py DATA.json [PORT]   (port 8765 by default, on 127.0.0.1)
"""
import json
import secrets
import sys
import time
from http.cookies import SimpleCookie
from xmlrpc.client import Binary
from xmlrpc.server import SimpleXMLRPCRequestHandler, SimpleXMLRPCServer

ONLINE_SECONDS = 15 * 60
sessions = {}  # cookie -> {"user": member name, or None for a guest, "seen": time}
current = None  # the cookie of the request being answered


def forum():
    with open(sys.argv[1], encoding="utf-8") as f:
        return json.load(f)


class Handler(SimpleXMLRPCRequestHandler):
    rpc_paths = ("/mobiquo/mobiquo.php",)

    def do_POST(self):
        global current
        cookie = SimpleCookie(self.headers.get("Cookie", ""))
        current = cookie["sid"].value if "sid" in cookie else None
        self.new_cookie = current not in sessions
        if self.new_cookie:
            current = secrets.token_hex(16)
            sessions[current] = {"user": None}
        sessions[current]["seen"] = time.time()
        super().do_POST()

    def end_headers(self):
        if self.new_cookie:
            self.send_header("Set-Cookie", f"sid={current}; Path=/")
        super().end_headers()


def refused(text):
    return {"result": False, "result_text": Binary(text.encode())}


def get_config():
    return forum()["config"]


def login(login_name, password):
    name = login_name.data.decode()
    for member in forum()["members"]:
        if member["username"] == name and member["password"] == password.data.decode():
            sessions[current]["user"] = name
            return {"result": True, "result_text": Binary(b""), "user_id": str(member["user_id"]),
                    "username": Binary(name.encode()), "icon_url": member.get("icon_url", ""),
                    "can_pm": member.get("can_pm", False)}
    return refused("Incorrect user name or password.")


def get_board_stat():
    data = forum()
    guest = sessions[current]["user"] is None
    if guest and data["config"].get("guest_okay") == "0":
        return refused("Guests may not view the board statistics.")
    members = {m["username"] for m in data["members"]}
    stat = {"result": True, "total_threads": len(data["topics"]), "total_posts": len(data["posts"]),
            "total_members": len(members),
            "active_members": len(members & {p["author"] for p in data["posts"]})}
    if not (guest and data["config"].get("guest_whosonline") == "0"):
        online = [s["user"] for s in sessions.values() if time.time() - s["seen"] < ONLINE_SECONDS]
        guests = online.count(None)
        stat.update(total_online=len(set(online) - {None}) + guests, guest_online=guests)
    return stat


def logout_user():
    sessions.pop(current, None)
    return {"result": True}


if __name__ == "__main__":
    server = SimpleXMLRPCServer(("127.0.0.1", int(sys.argv[2]) if len(sys.argv) > 2 else 8765),
                                Handler, logRequests=False)
    for function in (get_config, login, get_board_stat, logout_user):
        server.register_function(function)
    server.serve_forever()
