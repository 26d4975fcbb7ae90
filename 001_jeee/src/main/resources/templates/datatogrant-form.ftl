<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>数据授权</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="form">
    <input type="hidden" name="id" value="${(datatogrant.id)!}">
    <p><label>单据日期 <input name="billDate" value="${(datatogrant.billDate)!?html}" placeholder="yyyy-MM-dd"></label></p>
    <p><label>授权操作 <input name="grantOperation" value="${(datatogrant.grantOperation)!?html}"></label></p>
    <p><label>授权开始 <input name="grantDateStart" value="${(datatogrant.grantDateStart)!?html}" placeholder="yyyy-MM-dd"></label></p>
    <p><label>授权结束 <input name="grantDateEnd" value="${(datatogrant.grantDateEnd)!?html}" placeholder="yyyy-MM-dd"></label></p>
    <p><label>备注 <input name="grantMemo" value="${(datatogrant.grantMemo)!?html}"></label></p>
    <button>保存</button> <a href="${rc.contextPath}/admin/datatogrant/index">返回</a>
</form>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
document.getElementById('form').onsubmit = function (e) {
    e.preventDefault();
    jeee.postJson('admin/datatogrant/save', jeee.formJson(this)).then(function () {
        location.href = '${rc.contextPath}/admin/datatogrant/index';
    });
};
</script>
</body>
</html>
