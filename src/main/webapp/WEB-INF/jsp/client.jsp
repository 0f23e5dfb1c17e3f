<html>
<head><title>${clientArtifactId} ${clientVersion}</title></head>
<body>
<object type="application/x-shockwave-flash" id="${swfID}" data="${clientFinalName}.swf" width="100%" height="100%">
  <param name="flashvars" value="swfID=${swfID}&amp;clientVersion=${clientVersion}&amp;serverPackageVersion=${serverPackageVersion}"/>
</object>
</body>
</html>
