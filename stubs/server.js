// Stand-in for the anime catalogue website, which can't be had here: serves stubs/catalog.json
// the way the app's api package asks for it. Usage: node stubs/server.js [port] (default 8099)
const http = require('http');
const fs = require('fs');
const path = require('path');

const catalog = JSON.parse(fs.readFileSync(path.join(__dirname, 'catalog.json'), 'utf8'));
const cover = fs.readFileSync(path.join(__dirname, 'cover.png'));
const port = Number(process.argv[2] || 8099);

// An anime as the app reads it: links made absolute, each episode with an id that names it.
function anime(a, base) {
  const mirrors = a.mirrors.map((m, i) => ({
    name: m.name,
    episodes: m.episodes.map(name => ({id: `${a.id}-${i}-${name}`, name})),
  }));
  return {...a, image: `${base}cover/${a.id}.png`, mirrors};
}

// The label of the episode with this id ("<anime>-<mirror index>-<name>"), or null when there is none.
function episode(id) {
  const [animeId, mirror, name] = id.split('-');
  const a = catalog.anime.find(x => String(x.id) === animeId);
  const m = a && a.mirrors[mirror];
  return m && m.episodes.includes(name) ? `${a.title} ${m.name} episode ${name}` : null;
}

// The video bytes of one episode in one resolution: a repeated label, as long as its size.
function video(id, resolution) {
  const res = catalog.resolutions.find(r => r.resolution === resolution);
  const label = episode(id);
  return res && label ? Buffer.alloc(res.size, `${label} ${resolution}\n`) : null;
}

const by = key => (x, y) => (y[key] > x[key] ? 1 : y[key] < x[key] ? -1 : 0);
const frontpage = {
  Trending: list => list.sort(by('score')),
  RecentlyUpdated: list => list.sort(by('updated')),
  RecentlyUpdatedSub: list => list.filter(a => !a.dub).sort(by('updated')),
  RecentlyUpdatedDub: list => list.filter(a => a.dub).sort(by('updated')),
};

http.createServer((req, res) => {
  const base = `http://${req.headers.host}/`;
  const url = new URL(req.url, base);
  const q = url.searchParams;
  const all = catalog.anime.slice();
  const json = body => {
    res.writeHead(200, {'Content-Type': 'application/json'});
    res.end(JSON.stringify(body));
  };
  const list = items => json(items.map(a => anime(a, base)));
  let m, bytes;
  if (url.pathname === '/frontpage' && frontpage[q.get('filter')]) {
    list(frontpage[q.get('filter')](all));
  } else if (url.pathname === '/mostwatched') {
    const page = Math.max(1, Number(q.get('page')) || 1);
    list(all.sort(by('views')).slice((page - 1) * catalog.pageSize, page * catalog.pageSize));
  } else if (url.pathname === '/search') {
    const term = (q.get('q') || '').toLowerCase();
    list(all.filter(a => [a.title, ...a.otherNames].some(n => n.toLowerCase().includes(term))));
  } else if (url.pathname === '/random') {
    json(anime(all[Math.floor(Math.random() * all.length)], base));
  } else if (url.pathname === '/videos' && episode(q.get('episode') || '')) {
    const e = q.get('episode');
    json(catalog.resolutions.map(r => ({
      resolution: r.resolution,
      type: 'video/mp4',
      link: `${base}video/${e}/${r.resolution}`,
      tag: ` - Episode ${e.split('-')[2]} ${r.resolution}`,
    })));
  } else if ((m = url.pathname.match(/^\/video\/([^/]+)\/([^/]+)$/)) && (bytes = video(m[1], m[2]))) {
    const range = /^bytes=(\d+)-$/.exec(req.headers.range || '');
    const start = range ? Number(range[1]) : 0;
    if (start >= bytes.length) {
      res.writeHead(416, {'Content-Range': `bytes */${bytes.length}`});
      return res.end();
    }
    const headers = {'Content-Type': 'video/mp4', 'Content-Length': bytes.length - start, 'Accept-Ranges': 'bytes'};
    if (range) headers['Content-Range'] = `bytes ${start}-${bytes.length - 1}/${bytes.length}`;
    res.writeHead(range ? 206 : 200, headers);
    res.end(req.method === 'HEAD' ? undefined : bytes.subarray(start));
  } else if (/^\/cover\/\d+\.png$/.test(url.pathname)) {
    res.writeHead(200, {'Content-Type': 'image/png', 'Content-Length': cover.length});
    res.end(req.method === 'HEAD' ? undefined : cover);
  } else {
    res.writeHead(404, {'Content-Type': 'text/plain'});
    res.end('not found\n');
  }
}).listen(port, '127.0.0.1', () => console.log(`catalogue stand-in listening on ${port}`));
