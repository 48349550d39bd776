/* 1-Tap bookmarklet, pasted into the browser's address bar as a javascript: URL with %%KEY%% set to the
   key of one request. It connects to the app's local WebSocket (OverlayWebSocketServer), announces its
   version, then runs what the app sends: {"command":"eval","data":script} is evaluated in the page and
   answered with {"command":"result","data":value}; {"command":"startaes"} is answered in clear, and
   from then on every message both ways is SJCL-encrypted with the key (sjcl.js comes first, as an eval).
   Written without line comments: the address bar may join the lines. */
(function () {
  var key = "%%KEY%%";
  var aes = false;
  var socket = new WebSocket("ws://localhost:51552/");
  function send(command, data) {
    var text = JSON.stringify({command: command, data: data});
    socket.send(aes ? sjcl.encrypt(key, text, {iter: 1000, ks: 256}) : text);
  }
  socket.onopen = function () {
    send("version", "1");
  };
  socket.onmessage = function (message) {
    var request = JSON.parse(aes ? sjcl.decrypt(key, message.data) : message.data);
    if (request.command === "eval") {
      var result;
      try {
        /* Run in the page's global scope. The leading ";" keeps a "use strict" at the top of a script
           (sjcl.js has one) from being a directive, so its top-level vars stay defined in the page. */
        result = (0, eval)(";" + request.data);
      } catch (e) {
        result = "error: " + e;
      }
      send("result", result === undefined || result === null ? "" : String(result));
    } else if (request.command === "startaes") {
      send("result", "");
      aes = true;
    }
  };
})();
