<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>上传图片</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="form">
    <input type="file" name="file" accept="image/*" required> <button>上传</button>
    <a href="${rc.contextPath}/admin/attachment/index2">返回</a>
</form>
<div id="images"></div>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
document.getElementById('form').onsubmit = function (e) {
    e.preventDefault();
    jeee.fetch('admin/attachment/pro/upload', {method: 'POST', body: new FormData(this)}).then(function (json) {
        var a = json.data;
        /* 预览：queryFile 把图片转成 base64，放在 msg 中 */
        return jeee.post('admin/attachment/queryFile', {path: a.path}).then(function (img) {
            var p = document.createElement('p');
            p.innerHTML = '<img style="max-width:300px" src="data:' + jeee.text(a.type) + ';base64,' + img.msg + '"><br>' + jeee.text(a.name)
                + ' <a href="#">删除</a>';
            p.querySelector('a').onclick = function (ev) {
                ev.preventDefault();
                jeee.post('admin/attachment/deleteByPath', {path: a.path}).then(function () { p.remove(); });
            };
            document.getElementById('images').appendChild(p);
            e.target.reset();
        });
    });
};
</script>
</body>
</html>
