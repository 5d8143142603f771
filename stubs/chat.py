#!/usr/bin/env python3
# Stand-in for the web chat site that Robot drives, which can't be reached here. A plain single-page chat
# with the ids and classes that Robot looks up; conversations and friend requests come from a JSON data file.
# Its log-in is a sign-in stand-in: `curl -X POST http://127.0.0.1:PORT/account/confirm` stands for the phone
# app that confirms the log-in. GET /state returns what the bot sent and accepted.
# Usage: stubs/chat.py PORT DATA_FILE   then run the bot with -Dzalo.url=http://127.0.0.1:PORT/
import json, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

data = json.load(open(sys.argv[2], encoding="utf-8"))
state = {"loggedIn": False, "sent": {c["name"]: [] for c in data["conversations"]}, "accepted": []}

LOGIN_PAGE = """<!DOCTYPE html><meta charset="utf-8"><title>Log in</title>
<p>Confirm the log-in on your phone.</p><input name="phone_num" placeholder="Phone number">
<script>setInterval(() => fetch('/account/status').then(r => r.json())
  .then(s => { if (s.loggedIn) location.href = '/'; }), 1000);</script>"""

CHAT_PAGE = """<!DOCTYPE html><meta charset="utf-8"><title>Chat</title>
<style>.hidden { display: none; }</style>
<button id="message-tab">Messages</button> <button id="contact-tab">Contacts</button>
<div id="messages">
  <div class="conv-label-title">Filter</div>
  <div id="labels" class="hidden">
    <div class="label-list-item" data-unread="">Tất cả tin nhắn</div>
    <div class="label-list-item" data-unread="1">Tin nhắn chưa đọc</div>
  </div>
  <div id="conversationListId"></div>
  <textarea id="richInput"></textarea>
</div>
<div id="contacts" class="hidden"></div>
<script>
let data, open = null;
const $ = id => document.getElementById(id);
const post = (path, body) => fetch(path, {method: 'POST', body: JSON.stringify(body)});
function show(tab) {
  $('messages').classList.toggle('hidden', tab != 'messages');
  $('contacts').classList.toggle('hidden', tab != 'contacts');
}
function listConversations(unreadOnly) {
  $('conversationListId').innerHTML = '';
  for (const c of data.conversations.filter(c => c.unread || !unreadOnly)) {
    const item = document.createElement('div');
    item.className = 'item';
    item.innerHTML = '<div class="item-title"></div><div class="item-message"></div>';
    item.firstChild.textContent = c.name;
    item.lastChild.textContent = c.message;
    item.onclick = () => { open = c; c.unread = false; post('/api/read', {name: c.name}); };
    c.element = item;
    $('conversationListId').append(item);
  }
}
function listRequests() {
  $('contacts').innerHTML = '';
  for (const name of data.requests) {
    const row = document.createElement('div');
    row.innerHTML = '<span></span> <button class="fr-button">Đồng ý</button>';
    row.firstChild.textContent = name;
    row.lastChild.onclick = () => {
      data.requests = data.requests.filter(r => r != name);
      row.remove();
      post('/api/accept', {name});
    };
    $('contacts').append(row);
  }
}
$('message-tab').onclick = () => show('messages');
$('contact-tab').onclick = () => { show('contacts'); listRequests(); };
$('labels').querySelectorAll('.label-list-item').forEach(label =>
  label.onclick = () => listConversations(label.dataset.unread));
document.querySelector('.conv-label-title').onclick = () => $('labels').classList.remove('hidden');
$('richInput').onkeydown = e => {
  if (e.key != 'Enter') return;
  e.preventDefault();
  if (!open || !$('richInput').value) return;
  open.message = $('richInput').value;
  open.element.querySelector('.item-message').textContent = open.message;
  post('/api/send', {name: open.name, text: open.message});
  $('richInput').value = '';
};
fetch('/api/data').then(r => r.json()).then(d => { data = d; listConversations(false); });
</script>"""


class Chat(BaseHTTPRequestHandler):
    def do_GET(self):
        if self.path == "/account/login":
            self.reply(200, "text/html", LOGIN_PAGE)
        elif self.path == "/account/status":
            self.reply(200, "application/json", json.dumps({"loggedIn": state["loggedIn"]}))
        elif self.path == "/state":
            self.reply(200, "application/json", json.dumps(
                {"sent": state["sent"], "accepted": state["accepted"]}, ensure_ascii=False))
        elif not state["loggedIn"]:
            self.send_response(302)
            self.send_header("Location", "/account/login")
            self.end_headers()
        elif self.path == "/":
            self.reply(200, "text/html", CHAT_PAGE)
        elif self.path == "/api/data":
            self.reply(200, "application/json", json.dumps(data, ensure_ascii=False))
        else:
            self.reply(404, "text/plain", "not found")

    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")
        if self.path == "/account/confirm":
            state["loggedIn"] = True
            print("log-in confirmed", flush=True)
        elif not state["loggedIn"]:
            return self.reply(401, "text/plain", "not logged in")
        elif self.path == "/api/read":
            self.conversation(body["name"])["unread"] = False
        elif self.path == "/api/send":
            self.conversation(body["name"])["message"] = body["text"]
            state["sent"][body["name"]].append(body["text"])
            print("sent to %s: %s" % (body["name"], body["text"]), flush=True)
        elif self.path == "/api/accept":
            data["requests"].remove(body["name"])
            state["accepted"].append(body["name"])
            print("accepted friend request of %s" % body["name"], flush=True)
        else:
            return self.reply(404, "text/plain", "not found")
        self.reply(200, "application/json", "{}")

    def conversation(self, name):
        return next(c for c in data["conversations"] if c["name"] == name)

    def reply(self, code, kind, text):
        body = text.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", kind + "; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *_):
        pass


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Chat).serve_forever()
