#!/usr/bin/env python3
# Stand-in for the Dialogflow v1 query API (GET /v1/query), which is gone and can't be reached here.
# Its agent answers each query by repeating it back: speech = "You said: <query>".
# Usage: stubs/dialogflow.py PORT   then run the bot with -Ddialogflow.url=http://127.0.0.1:PORT/v1/query
import json, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs


class Agent(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        params = parse_qs(url.query)
        if url.path != "/v1/query":
            self.reply(404, {"status": {"code": 404, "errorType": "not_found"}})
        elif not self.headers.get("Authorization", "").startswith("Bearer "):
            self.reply(401, {"status": {"code": 401, "errorType": "unauthorized"}})
        elif "query" not in params:
            self.reply(400, {"status": {"code": 400, "errorType": "bad_request", "errorDetails": "query missing"}})
        else:
            speech = "You said: " + params["query"][0]
            self.reply(200, {"result": {"resolvedQuery": params["query"][0], "fulfillment": {"speech": speech}},
                             "sessionId": params.get("sessionId", [""])[0], "status": {"code": 200}})

    def reply(self, code, body):
        data = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Agent).serve_forever()
