<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>发票/二维码识别</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<h4>发票识别（上传发票图片后识别其二维码）</h4>
<form id="invoice">
    <input type="file" name="file" accept="image/*" required> <button>上传并识别</button>
    <a href="${rc.contextPath}/admin/attachment/index2">返回</a>
</form>
<table class="grid" id="codes"></table>

<h4>二维码识别</h4>
<form id="qrcode">
    <input type="file" name="file" accept=".png,.jpg,.jpeg,.gif,.img" required> <button>识别</button>
</form>
<p id="qrText"></p>

<h4>单据二维码</h4>
<form id="bill">
    单据号 <input name="code" required> <button>生成</button>
</form>
<p><img id="billImg" alt=""></p>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
var titles = ['01', '发票种类', '发票代码', '发票号码', '合计金额', '开票日期', '校验码', '随机码'];
document.getElementById('invoice').onsubmit = function (e) {
    e.preventDefault();
    jeee.fetch('admin/attachment/upload', {method: 'POST', body: new FormData(this)}).then(function (json) {
        return jeee.get('admin/attachment/resolveInvoice', {path: json.data.path});
    }).then(function (json) {
        document.getElementById('codes').innerHTML = json.data.map(function (v, i) {
            return '<tr><th>' + (titles[i] || i) + '</th><td>' + jeee.text(v) + '</td></tr>';
        }).join('');
    });
};
document.getElementById('qrcode').onsubmit = function (e) {
    e.preventDefault();
    jeee.fetch('admin/qrcode/resolve', {method: 'POST', body: new FormData(this)}).then(function (json) {
        document.getElementById('qrText').textContent = json.data === null ? '未识别到二维码' : json.data;
    });
};
document.getElementById('bill').onsubmit = function (e) {
    e.preventDefault();
    document.getElementById('billImg').src = '${rc.contextPath}/admin/qrcode/billCode?code=' + encodeURIComponent(this.code.value);
};
</script>
</body>
</html>
