"""Packs the app's resources with Debian's aapt, keeping every id of src/main/java/com/melveren/kds/R.java.

Maven runs it from the project's root (generate-sources), once the AARs are copied to target/aars:
it unpacks each AAR (its classes into target/classes), pins R.java's ids with a public.xml, writes
the libraries' R classes and target/kds.ap_, and points Robolectric at them.
"""
import glob, os, re, shutil, subprocess, zipfile

T = os.path.abspath('target')
res_dirs, packages = [], []
for aar in sorted(glob.glob(f'{T}/aars/*.aar')):
    out = f'{T}/aar/' + os.path.basename(aar)[:-4]
    zipfile.ZipFile(aar).extractall(out)
    if os.path.exists(f'{out}/classes.jar'):
        jar = zipfile.ZipFile(f'{out}/classes.jar')
        jar.extractall(f'{T}/classes', [n for n in jar.namelist() if n.endswith('.class')])
    if os.path.isdir(f'{out}/res'):
        res_dirs.append(f'{out}/res')
    packages.append(re.search(r'package="([^"]+)"', open(f'{out}/AndroidManifest.xml').read()).group(1))

# Resources that the app defines: a public entry for one that it lacks is refused by aapt.
defined = set()
for f in glob.glob('src/main/res/*/*'):
    if '/values' in f:
        defined |= set(re.findall(r'name="([^"]+)"', open(f, encoding='utf-8').read()))
    else:
        defined.add(os.path.basename(f).split('.')[0])

public = ['<resources>']
kind = None
for line in open('src/main/java/com/melveren/kds/R.java'):
    m = re.search(r'class (\w+) \{', line)
    if m:
        kind = m.group(1)
        continue
    m = re.search(r'int (\w+) = (\d+);', line)
    if not m:
        continue
    name = m.group(1).replace('_', '.') if kind == 'style' else m.group(1)
    if kind == 'id':
        public.append(f'<item type="id" name="{name}"/>')
    elif name not in defined:
        continue
    public.append(f'<public type="{kind}" name="{name}" id="{hex(int(m.group(2)))}"/>')
os.makedirs(f'{T}/pinned/values', exist_ok=True)
open(f'{T}/pinned/values/public.xml', 'w').write('\n'.join(public + ['</resources>\n']))

gen = f'{T}/generated-sources/r'
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
       '-M', 'src/main/AndroidManifest.xml', '-S', 'src/main/res', '-S', f'{T}/pinned']
for r in res_dirs:
    cmd += ['-S', r]
cmd += ['-I', '/usr/share/android-framework-res/framework-res.apk', '-J', gen,
        '--extra-packages', ':'.join(packages), '-F', f'{T}/kds.ap_']
subprocess.run(cmd, check=True)
os.remove(f'{gen}/com/melveren/kds/R.java')  # the project's own R.java stays

os.makedirs(f'{T}/test-classes/com/android/tools', exist_ok=True)
open(f'{T}/test-classes/com/android/tools/test_config.properties', 'w').write(
    f'android_resource_apk={T}/kds.ap_\n'
    f'android_merged_manifest={os.path.abspath("src/main/AndroidManifest.xml")}\n'
    'android_custom_package=com.melveren.kds\n')
