<html>
<body>
<p>The client build for this server version is not installed.</p>
</body>
</html>
