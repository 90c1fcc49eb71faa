// The app builds this page's query; it is shown as it came.
var q = new URLSearchParams(location.search);
function param(name) { return q.get(name) || ""; }
function enc(s) { return encodeURIComponent(s); }
function setStatus(text) { document.getElementById("status").textContent = text; }
function addLink(text, href) {
  var a = document.createElement("a");
  a.textContent = text;
  a.href = href;
  document.getElementById("links").appendChild(a);
}
// Called by the app.
function shortLinkCreated() { setStatus("Share link ready"); }
function speechComplete() { setStatus("Finished reading"); }
function stop() { setStatus("Stopped"); }
document.getElementById("query").textContent = location.search;
