<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>出错了</title></head>
<body>
<h3>出错了</h3>
<p><a href="${rc.contextPath}/">返回首页</a></p>
</body>
</html>
