assert new File(basedir, 'build.log').text.contains('Cheyenne Maven plugin version (1.0-SNAPSHOT) is not identical to the Cheyenne version (0.9)')
assert !new File(basedir, 'target').exists()
