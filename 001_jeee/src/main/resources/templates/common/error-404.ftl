<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>页面不存在</title></head>
<body>
<h3>页面不存在</h3>
<p><a href="${rc.contextPath}/">返回首页</a></p>
</body>
</html>
