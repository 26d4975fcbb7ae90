<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>申请单对应来款单</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<h4>申请单对应来款单</h4>
<p>暂无数据。</p>
</body>
</html>
