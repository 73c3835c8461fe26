assert new File(basedir, 'build.log').text.contains('Error compiling dialog bad.xml')
