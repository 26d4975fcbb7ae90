<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>JVM内存</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<p>当前（MB）：最大 <b id="max"></b> 已分配 <b id="total"></b> 空闲 <b id="free"></b> 已使用 <b id="used"></b>
    <button type="button" onclick="load()">刷新</button></p>
<p><span style="color:#c00">■ 最大</span> <span style="color:#06c">■ 已分配</span> <span style="color:#090">■ 已使用</span>
    （每分钟一点，最近一小时；开启 jeee.jvm-memory 后每5秒采样）</p>
<canvas id="chart" width="960" height="360" style="border:1px solid #ccc"></canvas>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
function draw(d) {
    var c = document.getElementById('chart'), g = c.getContext('2d'), l = 50, t = 10, w = c.width - 70, h = c.height - 40;
    var series = [[d.series1, '#c00'], [d.series2, '#06c'], [d.series3, '#090']];
    var top = Math.max.apply(null, [1].concat(d.series1, d.series2, d.series3));
    var x = function (i) { return l + (d.times.length > 1 ? i * w / (d.times.length - 1) : w / 2); };
    var y = function (v) { return t + h - v * h / top; };
    g.clearRect(0, 0, c.width, c.height);
    g.strokeStyle = '#999'; g.fillStyle = '#333'; g.font = '12px sans-serif';
    g.strokeRect(l, t, w, h);
    for (var k = 0; k <= 4; k++) { g.fillText(Math.round(top * k / 4), 4, y(top * k / 4) + 4); }
    d.times.forEach(function (s, i) {
        if (i % Math.ceil(d.times.length / 10) === 0) { g.fillText(s, Math.min(x(i) - 24, c.width - 52), t + h + 16); }
    });
    series.forEach(function (s) {
        g.strokeStyle = s[1]; g.beginPath();
        s[0].forEach(function (v, i) { if (i) { g.lineTo(x(i), y(v)); } else { g.moveTo(x(i), y(v)); } });
        g.stroke();
    });
}
function load() {
    jeee.get('admin/jvmMemory/memoryInfo').then(function (json) {
        var m = json.data;
        ['max', 'total', 'free'].forEach(function (k) { document.getElementById(k).textContent = m[k]; });
        document.getElementById('used').textContent = m.total - m.free;
    });
    jeee.get('admin/jvmMemory/datas').then(function (json) { draw(json.data); });
}
load();
setInterval(load, 60000);
</script>
</body>
</html>
